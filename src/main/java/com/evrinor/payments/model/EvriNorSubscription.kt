/*
 * Serializable subscription record that nests an EvriNorProduct and marks the subscription's span
 * with start and end kotlinx-datetime instants.
 */
package com.evrinor.payments.model

import kotlinx.serialization.Serializable

@Serializable
data class EvriNorSubscription(
    val subscriptionId: String,
    val product: EvriNorProduct,
    val merchantOfRecord: MerchantOfRecord,
    val merchantTransactionId: String,
    val subscriptionStartTime: kotlinx.datetime.Instant,
    val subscriptionEndTime: kotlinx.datetime.Instant
)
