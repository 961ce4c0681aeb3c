package com.evrinor.crypto.ppe.pwhash

import com.evrinor.utils.serialization.UByteArraySerializer
import kotlinx.serialization.Serializable

/**
 * Raw password hash together with the memoryLimit and opsLimit used to produce it
 */
@Serializable
data class SaltedHashedPassword(
    @Serializable(with = UByteArraySerializer::class)
    val passwordHash: UByteArray,
    val memoryLimit: MemoryLimit,
    val opsLimit: OpsLimit
)
