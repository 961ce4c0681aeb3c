// Small stand-in replacement of the maker's libsodium binding library: it hands the work to the
// system libsodium through JNA.
package com.evrinor.kotlin.crypto.generichash

import com.evrinor.kotlin.crypto.requireSodiumSuccess
import com.evrinor.kotlin.crypto.sodium

const val crypto_generichash_blake2b_BYTES = 32
const val crypto_generichash_blake2b_BYTES_MIN = 16
const val crypto_generichash_blake2b_BYTES_MAX = 64
const val crypto_generichash_blake2b_KEYBYTES = 32
private const val crypto_generichash_blake2b_KEYBYTES_MIN = 16
private const val crypto_generichash_blake2b_KEYBYTES_MAX = 64

/**
 * BLAKE2b, optionally keyed.
 */
object GenericHash {
    fun genericHash(message: UByteArray, requestedHashLength: Int, key: UByteArray?): UByteArray {
        require(requestedHashLength in crypto_generichash_blake2b_BYTES_MIN..crypto_generichash_blake2b_BYTES_MAX) {
            "Invalid hash length $requestedHashLength"
        }
        // An empty key fails this check, whereas libsodium, which does the hashing, treats a
        // zero-length key as unkeyed BLAKE2b; pass null for an unkeyed hash.
        require(key == null || key.size in crypto_generichash_blake2b_KEYBYTES_MIN..crypto_generichash_blake2b_KEYBYTES_MAX) {
            "Invalid key size ${key?.size}"
        }
        val hash = ByteArray(requestedHashLength)
        sodium.crypto_generichash(
            hash, requestedHashLength.toLong(),
            message.asByteArray(), message.size.toLong(),
            key?.asByteArray(), (key?.size ?: 0).toLong()
        ).requireSodiumSuccess("crypto_generichash")
        return hash.asUByteArray()
    }

    fun genericHashKeygen(): UByteArray {
        val key = ByteArray(crypto_generichash_blake2b_KEYBYTES)
        sodium.crypto_generichash_keygen(key)
        return key.asUByteArray()
    }
}
