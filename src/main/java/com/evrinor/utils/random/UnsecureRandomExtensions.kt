/*
 * Extension functions that build random strings of a requested length from a Random, either from
 * 62 alphanumeric characters or by Base64-encoding random bytes and trimming.
 */
package com.evrinor.utils.random

import com.evrinor.kotlin.crypto.util.Base64Variants
import com.evrinor.utils.conversion.toBase64String
import kotlin.random.Random
import kotlin.random.nextUBytes

object UnsecureRandomExtensions {

    private val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')

    fun Random.unsecureRandomPrintableString(length: Int): String {
        return (0 until length)
            .map { nextInt(chars.size) }
            .map { chars[it] }
            .joinToString("")
    }

    fun Random.unsecureRandomUrlSafeBase64String(length: Int): String {
        //Base64 always works with multiple of 4 in terms of number of chars
        val minimumBytesRequired = (4 + length) / 4 * 3
        return this.nextUBytes(minimumBytesRequired).toBase64String(Base64Variants.URLSAFE_NO_PADDING).slice(0 until length)
    }
}
