/*
 * Serializable PaymentEvent recording a subscription refund, with its event id and timestamp.
 */
package com.evrinor.payments.model

import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * As a plain class, instances compare by identity, and time serializes as ISO-8601 text.
 */
@Serializable
public class SubscriptionRefund(
    override val eventId: String,
    @Serializable(with = InstantIso8601Serializer::class)
    override val time: kotlinx.datetime.Instant,
    val subscription: EvriNorSubscription
) : PaymentEvent()
