/*
 * Hashes data with BLAKE2b: generic values are first serialized to JSON text with cryptoJson,
 * strings are encoded to a UByteArray, and every path ends in hashUByteArray, which checks the
 * requested length and hashes with an optional key. Results come back either as HashedData, which
 * records the length used, or as Base64 text through HashedData's toBase64String.
 */
package com.evrinor.crypto.ppe.hash

import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.kotlin.crypto.generichash.GenericHash
import com.evrinor.kotlin.crypto.generichash.crypto_generichash_blake2b_BYTES
import com.evrinor.kotlin.crypto.generichash.crypto_generichash_blake2b_BYTES_MAX
import com.evrinor.kotlin.crypto.generichash.crypto_generichash_blake2b_BYTES_MIN
import com.evrinor.kotlin.crypto.generichash.crypto_generichash_blake2b_KEYBYTES
import com.evrinor.kotlin.crypto.util.encodeToUByteArray
import kotlinx.serialization.encodeToString

object CryptoHash {

    val KEY_SIZE_BYTES = crypto_generichash_blake2b_KEYBYTES

    /**
     * The digest covers the JSON text produced by cryptoJson, so any change in how DataType
     * serializes also changes the hash.
     */
    inline fun <reified DataType> hash(data: DataType, hashLength: Int = crypto_generichash_blake2b_BYTES, hashKey: GenericHashKey? = null): HashedData {
        val dataToBeSignedAsString = cryptoJson.encodeToString(data)
        return hashUByteArray(dataToBeSignedAsString.encodeToUByteArray(), hashLength, hashKey)
    }
    fun hashUByteArray(data: UByteArray, hashLength: Int = crypto_generichash_blake2b_BYTES, hashKey: GenericHashKey? = null): HashedData {
        // Both bounds are inclusive, and a length outside them throws before the native call. The
        // same length is passed to HashedData so that its size check agrees with the digest.
        if (hashLength >= crypto_generichash_blake2b_BYTES_MIN && hashLength <= crypto_generichash_blake2b_BYTES_MAX) {
            return HashedData(
                GenericHash.genericHash(data, hashLength, hashKey?.data), hashLength
            )
        }
        else {
            throw RuntimeException("Invalid hash length requested $hashLength")
        }
    }
    fun hashToBase64String(data: UByteArray, hashLength: Int = crypto_generichash_blake2b_BYTES, hashKey: GenericHashKey? = null): String {
        return hashUByteArray(data, hashLength, hashKey).toBase64String()

    }

    fun hashStringToBase64String(data: String, hashLength: Int = crypto_generichash_blake2b_BYTES, hashKey: GenericHashKey? = null): String {
        return hashUByteArray(data.encodeToUByteArray(), hashLength, hashKey).toBase64String()
    }

    fun genericHashKeygen() : GenericHashKey {
        return GenericHashKey(GenericHash.genericHashKeygen())
    }

    /**
     * This is a member extension, so it is only callable within CryptoHash's scope; it uses the
     * default length and no key.
     */
    fun String.cryptoHashBase64(): String {
        return hashToBase64String(this.encodeToUByteArray())
    }
}
