/*
 * Holds a SHA-256 digest as unsigned bytes, serialized through UByteArraySerializer.
 */
package com.evrinor.crypto.ppe.hash

import com.evrinor.crypto.ppe.utils.BackedByUByteArrayWithEqualsAndOverride
import com.evrinor.crypto.ppe.utils.checkSize
import com.evrinor.kotlin.crypto.hash.crypto_hash_sha256_BYTES
import com.evrinor.utils.serialization.UByteArraySerializer
import kotlinx.serialization.Serializable

@Serializable
public data class Sha256HashedData(
    @Serializable(with = UByteArraySerializer::class) override val data: UByteArray,
) :
    BackedByUByteArrayWithEqualsAndOverride() {

    init {
        // This runs on every construction, including deserialization, so each instance has its
        // length checked against the SHA-256 digest size.
        checkSize(data, crypto_hash_sha256_BYTES)
    }
}
