package com.evrinor.memento.client.compose

import androidx.compose.ui.graphics.Color
import com.evrinor.memento.common.ui.MementoColors

/**
 * Opacity above 255 throws; 255 uses hexLong unchanged, e.g. 128 adds 0x80000000 to the RGB value.
 */
fun MementoColors.composeColor(opacity: UInt = 255u): Color = if (opacity > 255u) {
    throw RuntimeException("Invalid opacity")
} else if (opacity == 255u) {
    Color(hexLong)
} else {
    // Opacity goes into the alpha byte above the RGB value
    val opacityMask = opacity.toLong() * 0x1000000
    // Drops the leading character of hexString before parsing the rest as hex RGB.
    val colorMask = hexString.substring(1).toLong(16)
    Color(colorMask + opacityMask)
}
