/*
 * Serializable PaymentEvent recording a created subscription, with its event id and timestamp.
 */
package com.evrinor.payments.model

import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * As a data class, instances compare by all three fields, and time serializes as ISO-8601 text.
 */
@Serializable
public data class SubscriptionCreated(
    override val eventId: String,
    @Serializable(with = InstantIso8601Serializer::class)
    override val time: kotlinx.datetime.Instant,
    val subscription: EvriNorSubscription
): PaymentEvent()
