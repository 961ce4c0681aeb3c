@file:JvmName("EvriNorColorsKt")

package com.evrinor.common.client.compose

import androidx.compose.ui.graphics.Color

/**
 * Opacity runs from 0 to 255; anything above 255 throws.
 */
fun EvriNorColors.composeColor(opacity: UInt = 255U): Color {
    if (opacity > 255U) {
        throw RuntimeException("Invalid opacity")
    }
    return if (opacity == 255U) {
        Color(this.hexLong)
    } else {
        // Opacity goes into the alpha byte above the RGB value
        val newColor = this.hexString.substring(1).toLong(16) + opacity.toLong() * 16777216
        Color(newColor)
    }
}
