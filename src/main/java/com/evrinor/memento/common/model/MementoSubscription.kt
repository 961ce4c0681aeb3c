/*
 * Holds a subscription's permit type and the period it covers; both instants are written as
 * ISO-8601 text when serialized.
 */
package com.evrinor.memento.common.model

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

@Serializable
data class MementoSubscription(
    val permitType: SubscriptionType,
    @Serializable(with = InstantIso8601Serializer::class)
    val validFrom: Instant,
    @Serializable(with = InstantIso8601Serializer::class)
    val validUntil: Instant
)
