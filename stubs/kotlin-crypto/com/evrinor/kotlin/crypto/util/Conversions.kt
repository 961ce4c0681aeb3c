// Small stand-in replacement of the maker's libsodium binding library: it hands the work to the
// system libsodium through JNA.
package com.evrinor.kotlin.crypto.util

import com.evrinor.kotlin.crypto.sodium

fun String.encodeToUByteArray(): UByteArray {
    return encodeToByteArray().asUByteArray()
}

fun UByteArray.decodeFromUByteArray(): String {
    return asByteArray().decodeToString()
}

/**
 * Decodes a hex string (either case, no separators); throws IllegalArgumentException on anything
 * else.
 */
fun String.hexStringToUByteArray(): UByteArray {
    val input = encodeToByteArray()
    val output = ByteArray(input.size / 2)
    val decodedLength = LongArray(1)
    val result = sodium.sodium_hex2bin(output, output.size.toLong(), input, input.size.toLong(), null, decodedLength, null)
    if (result != 0 || input.size % 2 != 0) {
        throw IllegalArgumentException("Invalid hex string")
    }
    return output.copyOf(decodedLength[0].toInt()).asUByteArray()
}
