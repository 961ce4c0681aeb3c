/*
 * Serializable, Transmittable record pairing a numeric key identifier with its public key text.
 */
package com.evrinor.common.model.crypto

import com.evrinor.common.model.general.Transmittable
import kotlinx.serialization.Serializable

@Serializable
data class ServerPublicKey (
    val keyIdentifier: Long,
    val publicKeyBase64: String
) : Transmittable
