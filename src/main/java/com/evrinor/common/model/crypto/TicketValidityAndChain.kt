/*
 * Pairs a chain of signed device identity links with a validity window, as a serializable value
 * whose two instants are written as ISO-8601 text.
 */
package com.evrinor.common.model.crypto

import com.evrinor.crypto.ppe.signatures.SignedData
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

@Serializable
data class TicketValidityAndChain(
    val chain: List<SignedData<DeviceIdentityLink>>,
    @Serializable(with = InstantIso8601Serializer::class)
    val validFrom: Instant,
    @Serializable(with = InstantIso8601Serializer::class)
    val validUntil: Instant,
)
