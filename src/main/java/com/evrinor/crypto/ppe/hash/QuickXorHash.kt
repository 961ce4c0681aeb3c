/*
 * Computes a 160-bit XOR-and-shift hash. Each input byte is XORed into a circular bit vector at a
 * position that moves 11 bits further for every byte, and the total input length is then XORed
 * into the last eight bytes of the result. The vector is held in three ULongs, and only 32 bits of
 * the last one are used. shiftSoFar carries the starting position across update calls, so a later
 * call continues the pattern. final writes the cells little-endian into 20 bytes.
 */
package com.evrinor.crypto.ppe.hash

import com.evrinor.kotlin.bignum.integer.util.toLittleEndianUByteArray

class QuickXorHash {

    private var data: ULongArray = ULongArray(0)

    private var lengthSoFar: ULong = 0U

    private var shiftSoFar: Int = 0

    companion object {
        private const val WIDTH_IN_BITS = 160
        private const val BITS_IN_LAST_CELL = 32
        private const val SHIFT = 11
    }

    init {
        engineReset()
    }


    //Don't expose this method
    private fun engineReset() {
        data = LongArray((WIDTH_IN_BITS - 1) / 64 + 1) { 0L }.asULongArray()
        shiftSoFar = 0
        lengthSoFar = 0U
    }

    fun update(array: UByteArray) {
        var currentShift = shiftSoFar

        // The bitvector is stored in `ULongArray` blocks
        var vectorArrayIndex = currentShift / 64
        var vectorOffset = currentShift % 64
        // Only the first 160 positions need a pass, because byte i and byte i+160 land on the same
        // bit offset (160*11 is a multiple of 160). The inner loops XOR all those later bytes into
        // the same place.
        val iterations = minOf(array.size, WIDTH_IN_BITS)

        var i = 0
        while (i < iterations) {
            val isLastCell = vectorArrayIndex == data.size - 1
            val blockSize = if (isLastCell) BITS_IN_LAST_CELL else 64
            // There are enough bits to store the next byte in the current position
            if (vectorOffset <= blockSize - 8) {
                // Every WIDTH_IN_BITS-th byte maps to the same position, XOR them all into the current cell
                var j = i
                while (j < array.size) {
                    data[vectorArrayIndex] = data[vectorArrayIndex] xor (array[j].toULong() shl vectorOffset)
                    j+=WIDTH_IN_BITS
                }
            } else {
                // Here the byte straddles a cell boundary: its low `low` bits stay in this cell
                // and the rest go into the next cell, wrapping to cell 0 after the last. For
                // example, at offset 60 in a 64-bit cell, 4 bits stay and the remaining 4 land at
                // the bottom of the next cell.
                var index1 = vectorArrayIndex
                var index2 = if (isLastCell) 0 else vectorArrayIndex + 1
                var low = blockSize - vectorOffset
                val xoredByte: ULong =
                  (i until array.size step WIDTH_IN_BITS).fold(0UL) {
                    acc, j -> acc xor array[j].toULong()
                  }
                data[index1] = data[index1] xor (xoredByte shl vectorOffset)
                data[index2] = data[index2] xor (xoredByte shr low)
            }
            vectorOffset += SHIFT
            // A move that passes the end of a cell continues in the next cell, or back in cell 0
            // after the 32-bit last cell.
            while (vectorOffset >= blockSize) {
                vectorArrayIndex = if (isLastCell) 0 else vectorArrayIndex + 1
                vectorOffset -= blockSize
            }
            ++i
        }
        // Update the starting position in a circular shift pattern
        shiftSoFar = (shiftSoFar + SHIFT * (array.size % WIDTH_IN_BITS)) % WIDTH_IN_BITS

        lengthSoFar += array.size.toUInt().toULong()
    }

    fun final(): UByteArray {
        val longByteLength = ULong.SIZE_BYTES
        val result = UByteArray(( WIDTH_IN_BITS - 1) / longByteLength + 1)

        data.forEachIndexed { index, long ->
            if (index != data.size - 1) {
                long.toLittleEndianUByteArray().copyInto(result, index * longByteLength)
            } else {
                // Only the low 32 bits of the last cell belong to the vector, so bits that update
                // shifted above bit 32 are dropped here.
                val v = long.toInt().toUInt()
                v.toLittleEndianUByteArray().copyInto(result, index * longByteLength)
            }
        }

        // This evaluates to 12, so the length's 8 little-endian bytes are XORed into result bytes
        // 12 through 19.
        val baseIndex = ( WIDTH_IN_BITS / longByteLength)  - longByteLength
        lengthSoFar.toLittleEndianUByteArray().forEachIndexed { index, ubyte ->
            result[baseIndex+index] = result[baseIndex+index] xor lengthSoFar.shr(index*8).toUByte()
        }

        return result
    }
}
