/*
 * Names a fixed color palette, where each entry stores a '#RRGGBB' string and derives an opaque
 * ARGB number from it when the constant is created.
 */
package com.evrinor.memento.common.ui

/**
 * hexLong drops the first character and parses the rest in base 16, so every string here must be
 * '#' followed by six hex digits.
 */
enum class MementoColors(val hexString: String) {
    /**
     * For example, "#E0EAFF" becomes 0xFFE0EAFF, which is 4292930303; that is beyond Int range, so
     * the value is a Long.
     */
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
    PrimaryGradient2("#0D3680"),

    LinkBlue("#0000FF");

    // Opaque ARGB value: alpha FF followed by the RGB hex digits
    val hexLong = "FF${hexString.substring(1)}".toLong(16)
}
