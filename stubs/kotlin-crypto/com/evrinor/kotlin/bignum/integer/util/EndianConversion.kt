// Small stand-in replacement of the maker's bignum library: it wraps java.math.BigInteger
// (companion to the libsodium binding stand-in, which hands its work to the system libsodium via JNA).
package com.evrinor.kotlin.bignum.integer.util

fun Int.toBigEndianUByteArray(): UByteArray {
    return toUInt().toBigEndianUByteArray()
}

fun UInt.toBigEndianUByteArray(): UByteArray {
    return UByteArray(UInt.SIZE_BYTES) { index -> (this shr ((UInt.SIZE_BYTES - 1 - index) * 8)).toUByte() }
}

fun ULong.toBigEndianUByteArray(): UByteArray {
    return UByteArray(ULong.SIZE_BYTES) { index -> (this shr ((ULong.SIZE_BYTES - 1 - index) * 8)).toUByte() }
}

fun UInt.toLittleEndianUByteArray(): UByteArray {
    return UByteArray(UInt.SIZE_BYTES) { index -> (this shr (index * 8)).toUByte() }
}

fun ULong.toLittleEndianUByteArray(): UByteArray {
    return UByteArray(ULong.SIZE_BYTES) { index -> (this shr (index * 8)).toUByte() }
}
