/*
 * Serializable record that ties a device and its signature public key to a user. It also names the
 * signing device, the user's signature public key, a hash value of previous links, and a validity
 * window.
 */
package com.evrinor.common.model.crypto

import com.evrinor.common.model.user.DeviceId
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.generated.serialization.versioned.evrinor_crypto.HashedDataDataModelMarkerSerializer
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * The validFrom and validUntil fields are written as ISO-8601 text, and previousLinksHash goes
 * through HashedDataDataModelMarkerSerializer. As a data class, it compares and copies every
 * field.
 */
@Serializable
data class DeviceIdentityLink(
    val userId: EvriNorUserId,
    val signerId: DeviceId,
    val deviceId: DeviceId,
    val devicePublicKey: SignaturePublicKey,
    val userSignaturePublicKey: SignaturePublicKey,
    @Serializable(HashedDataDataModelMarkerSerializer::class)
    val previousLinksHash: HashedData,
    @Serializable(with = InstantIso8601Serializer::class)
    val validFrom: Instant,
    @Serializable(with = InstantIso8601Serializer::class)
    val validUntil: Instant,
)
