/*
 * Maps named palette entries to hex color strings and derives from each an opaque ARGB long, an
 * RGB int and a Compose Color, all computed once per constant when the enum loads.
 */
package com.evrinor.common.client.compose

import androidx.compose.ui.graphics.Color

enum class EvriNorColors(val hexString: String) {

    Primary100("#E0EAFF"),
    Primary200("#C2D6FF"),
    Primary300("#A3C4FF"),
    Primary400("#85B1FF"),
    Primary500("#6DA0FD"),
    Primary600("#2B68D6"),
    Primary700("#1149AD"),
    Primary800("#0D3580"),
    Primary900("#0D295C"),

    Secondary100("#DCECFA"),
    Secondary200("#B6D5F0"),
    Secondary300("#8EBDE5"),
    Secondary400("#4281B8"),
    Secondary500("#215E94"),
    Secondary600("#0E4473"),
    Secondary700("#0A3861"),
    Secondary800("#072F52"),
    Secondary900("#0B263D"),
    Secondary3100("#FFDC61"),

    Shade900("#29292A"),
    Shade100("#FCFCFC"),
    Shade200("#F5F6F7"),
    Shade300("#EEEFF0"),
    Shade400("#E1E3E5"),
    Shade500("#D2D4D6"),
    Shade600("#AFB0B2"),
    Shade700("#646566"),
    Shade800("#3C3C3D"),

    Error100("#FFEDEB"),
    Error300("#FFA399"),
    Error500("#F33E3E"),
    Error700("#A31414"),
    Error900("#660000"),

    Success100("#E6FAED"),
    Success300("#BEFAD4"),
    Success500("#9AF0B9"),
    Success700("#55A371"),
    Success900("#15291C"),

    WhiteDebug("#FFFFFF"),
    Black("#000000"),

    PrimaryGradient1("#161052"),
    Background("#F2F2F2"),
    PrimaryGradient2("#0D3680");

    /**
     * Dropping the leading # and prefixing FF gives a fully opaque ARGB value, so #6DA0FD becomes
     * 0xFF6DA0FD; each string must be # plus six hex digits or parsing throws.
     */
    val hexLong = ("FF" + hexString.substring(1)).toLong(16)
    /**
     * Holds only the RGB bits, with no alpha byte.
     */
    val hexInt = (hexString.substring(1)).toInt(16)

    val composeColor: Color = Color(hexLong)

    /**
     * Opacity runs 0 to 255; 255 returns the same color as the property, and 128 on #6DA0FD yields
     * 0x806DA0FD.
     */
    fun composeColor(opacity: UInt = 255U): Color {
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

}
