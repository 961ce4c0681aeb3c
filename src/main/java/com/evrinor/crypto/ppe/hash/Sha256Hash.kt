package com.evrinor.crypto.ppe.hash

import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.kotlin.crypto.hash.Hash
import com.evrinor.kotlin.crypto.util.encodeToUByteArray
import kotlinx.serialization.encodeToString

object Sha256Hash {
    // Serializes the value to its JSON form and hashes the encoded string
    inline fun <reified DataType> hash(data: DataType): Sha256HashedData {
        // The digest depends on the exact JSON text, so both sides must share the cryptoJson
        // settings to get matching hashes.
        val dataToBeSignedAsString = cryptoJson.encodeToString(data)
        return hashUByteArray(dataToBeSignedAsString.encodeToUByteArray())
    }

    fun hashUByteArray(data: UByteArray): Sha256HashedData {
        return Sha256HashedData(Hash.sha256(data))
    }

    /**
     * Returns a fresh incremental state; feed it with update and close it with final.
     */
    fun initPartial(): Sha256PartialStateHash {
        return Sha256PartialStateHash(Hash.sha256Init())
    }

    fun hashToSha256Base64String(data: UByteArray): String {
        return hashUByteArray(data).toBase64String()
    }

    fun hashStringToSha256Base64String(data: String): String {
        return hashUByteArray(data.encodeToUByteArray()).toBase64String()
    }

    /**
     * Hashes the string's encoded bytes and returns the digest as a Base64 string.
     */
    fun String.sha256HashBase64(): String {
        return hashToSha256Base64String(this.encodeToUByteArray())
    }
}
