/*
 * Serializable PaymentEvent subtype pairing the event id and time with the cancelled subscription.
 */
package com.evrinor.payments.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionCancelled(override val eventId: String, override val time: Instant, val subscription: EvriNorSubscription): PaymentEvent()
