/*
 * Hands out secure random bytes for an Int or UInt count.
 */
package com.evrinor.crypto.ppe.random

import com.evrinor.kotlin.crypto.util.LibsodiumRandom

/**
 * Cryptographically secure random bytes from libsodium.
 */
object CryptoRandom {
    fun getUBytes(count: Int): UByteArray = LibsodiumRandom.buf(count)

    /**
     * Forwards to the Int overload after toInt.
     */
    fun getUBytes(count: UInt): UByteArray = getUBytes(count.toInt())
}
