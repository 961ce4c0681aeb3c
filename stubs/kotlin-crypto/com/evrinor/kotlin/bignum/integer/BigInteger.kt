// Small stand-in replacement of the maker's bignum library: it wraps java.math.BigInteger
// (companion to the libsodium binding stand-in, which hands its work to the system libsodium via JNA).
package com.evrinor.kotlin.bignum.integer

/**
 * Arbitrary-precision integer backed by java.math.BigInteger.
 */
class BigInteger internal constructor(private val value: java.math.BigInteger) {
    fun pow(exponent: Int): BigInteger {
        return BigInteger(value.pow(exponent))
    }

    /**
     * With exactRequired the value must fit in a Long or ArithmeticException is thrown; without it
     * the low 64 bits are returned.
     */
    fun longValue(exactRequired: Boolean): Long {
        return if (exactRequired) value.longValueExact() else value.toLong()
    }
}

fun Int.toBigInteger(): BigInteger {
    return BigInteger(java.math.BigInteger.valueOf(this.toLong()))
}
