// Small stand-in replacement of the maker's libsodium binding library: it hands the work to the
// system libsodium through JNA.
package com.evrinor.kotlin.crypto.util

import com.evrinor.kotlin.crypto.sodium

object LibsodiumRandom {
    /**
     * Returns size bytes from libsodium's cryptographically secure generator.
     */
    fun buf(size: Int): UByteArray {
        val buffer = ByteArray(size)
        if (size > 0) {
            sodium.randombytes_buf(buffer, size.toLong())
        }
        return buffer.asUByteArray()
    }
}
