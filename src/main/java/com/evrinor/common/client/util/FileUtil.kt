/*
 * Formats a byte count as text in binary units (B, KiB, MiB, GiB), cut to two decimals.
 */
package com.evrinor.common.client.util

fun getFormattedFileSize(size: ULong): String {
    val doubleSize: Double = size.toDouble()
    return when {
        // Each bound is one less than a power of 1024. For example, 1048575 is 1024*1024-1, so
        // 1048576 bytes reads as 1.0 MiB.
        size <= 1023u -> {
            "$doubleSize B"
        }
        size <= 1048575u -> {
            val kibiBytes = doubleSize / 1024
            // Scaling by 100, truncating to Long and dividing back drops digits without rounding.
            // For example, 1535 bytes gives 1.49 KiB, and 1536 gives 1.5 KiB.
            val kibiBytesRounded = (kibiBytes * 100).toLong() / 100.0
            "$kibiBytesRounded KiB"
        }
        size <= 1073741823u -> {
            val mebiBytes = doubleSize / 1048576
            val mebiBytesRounded = (mebiBytes * 100).toLong() / 100.0
            "$mebiBytesRounded MiB"
        }
        else -> {
            val gibiBytes = doubleSize / 1073741824
            val gibiBytesRounded = (gibiBytes * 100).toLong() / 100.0
            "$gibiBytesRounded GiB"
        }
    }
}
