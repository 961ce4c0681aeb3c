/*
 * Converts between strings, Base64, integers and unsigned byte arrays, with integers in big-endian
 * order, and offers zeroing and length-prefixed framing. serializeUByteArrayWithLengthPrepended
 * puts a 4-byte big-endian size before the data. deserializeFromUByteArrayWithSize walks a
 * concatenation of such frames and reads each prefix through fromBigEndianArrayToInt, so the two
 * functions work as a pair.
 */
package com.evrinor.utils.conversion

import com.evrinor.kotlin.bignum.integer.util.toBigEndianUByteArray
import com.evrinor.kotlin.crypto.util.Base64Variants
import com.evrinor.kotlin.crypto.util.LibsodiumUtil

fun String.encodeToUByteArray(): UByteArray {
    return encodeToByteArray().asUByteArray()
}

fun UByteArray.toBase64String(variant: Base64Variants = Base64Variants.URLSAFE): String {
    return LibsodiumUtil.toBase64(this, variant)
}

fun String.ubyteArrayFromBase64String(variant: Base64Variants = Base64Variants.URLSAFE): UByteArray {
    return LibsodiumUtil.fromBase64(this, variant)
}

fun UByteArray.decodeFromUByteArray(): String {
    return asByteArray().decodeToString()
}

fun Int.toUByteArray(): UByteArray {
    return this.toUInt().toBigEndianUByteArray()
}

fun Long.toUByteArray(): UByteArray {
    return this.toULong().toBigEndianUByteArray()
}

/**
 * Goes through fromBigEndianArrayToULong, so the array must hold exactly 8 bytes or a
 * RuntimeException is thrown.
 */
fun UByteArray.toLong(): Long {
    return fromBigEndianArrayToULong().toLong()
}

fun UByteArray.fromBigEndianArrayToInt(): Int =
    this.fromBigEndianArrayToUInt().toInt()



fun UByteArray.fromBigEndianArrayToULong(): ULong {
    if (this.size == 8) {
        var acc = 0uL
        var index = 0
        for (i in 0 until this.size) {
            // Each byte is shifted to its big-endian place: byte 0 fills bits 56 to 63 and byte 7
            // fills bits 0 to 7, so [0,0,0,0,0,0,1,2] gives 258.
            acc = acc.or((this[i] and 0xFFu).toULong() shl (56 - (index * 8)))
            index++
        }
        return acc
    } else {
        throw RuntimeException("Invalid number of bytes for ULong input, required 8")
    }
}

fun UByteArray.fromBigEndianArrayToUInt(): UInt {
    if (this.size == 4) {
        var acc = 0u
        var index = 0
        for (i in 0 until this.size) {
            // Same scheme for 4 bytes, so [0,0,1,0] gives 256.
            acc = acc.or((this[i] and 0xFFu).toUInt() shl (24 - (index * 8)))
            index++
        }
        return acc
    } else {
        throw RuntimeException("Invalid number of bytes for ULong input, required 8")
    }
}

fun UByteArray.zeroOut() {
    for (i in this.indices) {
        this[i] = 0U
    }
}

fun UByteArray.erase() {
    LibsodiumUtil.memzero(this)
}

fun serializeUByteArrayWithLengthPrepended(array: UByteArray): UByteArray {
    return array.size.toUByteArray() + array
}

/**
 * Reads a 4-byte size and then that many bytes, repeating until the pointer reaches the end. For
 * example, [0,0,0,2,a,b] yields the single array [a,b].
 */
fun deserializeFromUByteArrayWithSize(serializedArrays: UByteArray): List<UByteArray> {
    val arrays = ArrayList<UByteArray>()
    var arrayPointer = 0
    while (arrayPointer != serializedArrays.size) {
        val sizeArray = serializedArrays.sliceArray(arrayPointer..arrayPointer + 3)
        arrayPointer += 4
        val size = sizeArray.fromBigEndianArrayToInt()
        arrays.add(serializedArrays.sliceArray(arrayPointer until arrayPointer + size))
        arrayPointer += size
    }

    return arrays
}

/**
 * Split array into maximum size chunksize. Last chunk may be smaller.
 */
fun UByteArray.chunkToUbyteArrays(chunkSize: Int): List<UByteArray> {
    val result = ArrayList<UByteArray>()

    // For example, size 10 with chunkSize 4 gives two full chunks plus a final 2-byte chunk; a
    // chunkSize of 0 throws ArithmeticException here.
    val fullChunks = size / chunkSize
    val partialChunkExists = size % chunkSize != 0

    for (i in 0 until fullChunks) {
        result.add(sliceArray(i * chunkSize until (i + 1) * chunkSize))
    }

    if (partialChunkExists) {
        result.add(sliceArray(fullChunks * chunkSize until size))
    }
    return result
}
