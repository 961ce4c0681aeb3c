/*
 * Bundles a user id with a server id and that server's signature public key into one serializable,
 * transmittable value.
 */
package com.evrinor.common.model.crypto

import com.evrinor.common.model.general.Transmittable
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import kotlinx.serialization.Serializable

/**
 * Data class equality compares all three fields, so one user id paired with another server or key
 * is a different value.
 */
@Serializable
data class PotentialUserId(val userId: EvriNorUserId, val serverId: String, val serverPublicKey: SignaturePublicKey): Transmittable {
}
