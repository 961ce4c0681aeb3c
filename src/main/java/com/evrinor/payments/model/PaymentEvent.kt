/*
 * Sealed, serializable root of events; each subtype supplies an identifier and an Instant.
 */
package com.evrinor.payments.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
sealed class PaymentEvent {
    abstract val eventId: String
    abstract val time: Instant
}
