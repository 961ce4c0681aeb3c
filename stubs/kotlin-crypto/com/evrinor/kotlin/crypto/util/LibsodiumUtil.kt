// Small stand-in replacement of the maker's libsodium binding library: it hands the work to the
// system libsodium through JNA.
package com.evrinor.kotlin.crypto.util

import com.evrinor.kotlin.crypto.sodium

object LibsodiumUtil {
    fun toBase64(data: UByteArray, variant: Base64Variants): String {
        // The encoded length libsodium reports includes the terminating NUL.
        val encodedLength = sodium.sodium_base64_encoded_len(data.size.toLong(), variant.value)
        val output = ByteArray(encodedLength.toInt())
        sodium.sodium_bin2base64(output, encodedLength, data.asByteArray(), data.size.toLong(), variant.value)
        return output.decodeToString(0, output.size - 1)
    }

    /**
     * Throws IllegalArgumentException unless the whole string is valid base64 of the given variant.
     */
    fun fromBase64(data: String, variant: Base64Variants): UByteArray {
        val input = data.encodeToByteArray()
        val output = ByteArray(input.size / 4 * 3 + 3)
        val decodedLength = LongArray(1)
        val result = sodium.sodium_base642bin(
            output, output.size.toLong(), input, input.size.toLong(), null, decodedLength, null, variant.value
        )
        if (result != 0) {
            throw IllegalArgumentException("Invalid base64 data for variant $variant")
        }
        return output.copyOf(decodedLength[0].toInt()).asUByteArray()
    }

    /**
     * Overwrites the array with zeros in place.
     */
    fun memzero(target: UByteArray) {
        if (target.isNotEmpty()) {
            sodium.sodium_memzero(target.asByteArray(), target.size.toLong())
        }
    }
}
