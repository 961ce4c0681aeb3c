/*
 * Defines text styles as lazily built TextStyle values on a single object, plus a composable that
 * assembles a font family with one entry per weight in normal and italic. A font family must be
 * stored in evrinorFont before any style is first read; every style then captures it and fixes
 * weight, size, letter spacing and line height. Styles step down in size from hero to the small
 * body variants.
 */
package com.evrinor.common.client.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object EvriNorTextStyles {

    /**
     * Reading any style while this is unset throws UninitializedPropertyAccessException, and since
     * lazy does not cache a failed initializer, the next read tries again.
     */
    lateinit var evrinorFont: FontFamily

    /**
     * Each style is built once on first access and keeps the font that evrinorFont held at that
     * moment; reassigning the font later does not change styles already read.
     */
    val hero: TextStyle by lazy{
        TextStyle(
            fontFamily = evrinorFont,
            fontWeight = FontWeight.ExtraBold,
            fontSize = 72.sp,
            letterSpacing = (-0.8).sp,
            lineHeight = 80.sp
        )
    }

    /**
     * Shares hero's 80sp line height at a smaller 60sp size, so lines sit farther apart relative
     * to the glyphs.
     */
    val h1: TextStyle by lazy{
        TextStyle(
            fontFamily = evrinorFont,
            fontWeight = FontWeight.ExtraBold,
            fontSize = 60.sp,
            letterSpacing = 0.sp,
            lineHeight = 80.sp
        )
    }

    val h2: TextStyle by lazy{
        TextStyle(
            fontFamily = evrinorFont,
            fontWeight = FontWeight.ExtraBold,
            fontSize = 48.sp,
            letterSpacing = 0.sp,
            lineHeight = 64.sp
        )
    }

    val h3: TextStyle by lazy{
        TextStyle(
            fontFamily = evrinorFont,
            fontWeight = FontWeight.Bold,
            fontSize = 32.sp,
            letterSpacing = 0.sp,
            lineHeight = 40.sp
        )
    }

    /**
     * Line height stays 1.5 times the font size here, 24sp to 36sp, as in h5 and body.
     */
    val h4: TextStyle by lazy{
        TextStyle(
            fontFamily = evrinorFont,
            fontWeight = FontWeight.SemiBold,
            fontSize = 24.sp,
            letterSpacing = 0.sp,
            lineHeight = 36.sp
        )
    }

    val h5: TextStyle by lazy{
        TextStyle(
            fontFamily = evrinorFont,
            fontWeight = FontWeight.SemiBold,
            fontSize = 18.sp,
            letterSpacing = 0.sp,
            lineHeight = 27.sp
        )
    }

    val body: TextStyle by lazy{
        TextStyle(
            fontFamily = evrinorFont,
            fontWeight = FontWeight.Normal,
            fontSize = 16.sp,
            letterSpacing = 0.3.sp,
            lineHeight = 24.sp
        )
    }

    /**
     * Differs from body only in weight, so both lay out lines at the same 24sp pitch.
     */
    val bodyBold: TextStyle by lazy{
        TextStyle(
            fontFamily = evrinorFont,
            fontWeight = FontWeight.Bold,
            fontSize = 16.sp,
            letterSpacing = 0.3.sp,
            lineHeight = 24.sp
        )
    }

    /**
     * The two smallest styles widen letter spacing to 0.4sp against 0.3sp for the 16sp body
     * styles.
     */
    val bodyXXSmall: TextStyle by lazy{
        TextStyle(
            fontFamily = evrinorFont,
            fontWeight = FontWeight.Normal,
            fontSize = 10.sp,
            letterSpacing = 0.4.sp,
            lineHeight = 12.sp
        )
    }

    val bodyXSmall: TextStyle by lazy{
        TextStyle(
            fontFamily = evrinorFont,
            fontWeight = FontWeight.Normal,
            fontSize = 12.sp,
            letterSpacing = 0.4.sp,
            lineHeight = 16.sp
        )
    }
}

/**
 * Builds a new font family on every call, with an entry for each weight from Thin to Black in both
 * normal and italic style, eighteen in all. Compose picks the entry whose weight and style match a
 * TextStyle, so the ExtraBold, Bold, SemiBold and Normal weights used above each find an exact
 * match. Each entry gives two names, a weight and a style.
 */
@Composable
fun barlowFontFamily(): FontFamily = FontFamily(
    Font(
        "Barlow black",
        "barlow_black",
        FontWeight.Black,
        FontStyle.Normal,
    ),
    Font("Barlow black italic", "barlow_black_italic", FontWeight.Black, FontStyle.Italic),
    Font("Barlow bold", "barlow_bold", FontWeight.Bold, FontStyle.Normal),
    Font("Barlow bold italic", "barlow_bold_italic", FontWeight.Bold, FontStyle.Italic),
    Font("Barlow extra bold", "barlow_extra_bold", FontWeight.ExtraBold, FontStyle.Normal),
    Font("Barlow extra bold italic", "barlow_extra_bold_italic", FontWeight.ExtraBold, FontStyle.Italic),
    Font("Barlow extra light", "barlow_extra_light", FontWeight.ExtraLight, FontStyle.Normal),
    Font("Barlow extra light italic", "barlow_extra_light_italic", FontWeight.ExtraLight, FontStyle.Italic),
    Font("Barlow italic", "barlow_italic", FontWeight.Normal, FontStyle.Italic),
    Font("Barlow light", "barlow_light", FontWeight.Light, FontStyle.Normal),
    Font("Barlow light italic", "barlow_light_italic", FontWeight.Light, FontStyle.Italic),
    Font("Barlow medium", "barlow_medium", FontWeight.Medium, FontStyle.Normal),
    Font("Barlow medium italic", "barlow_medium_italic", FontWeight.Medium, FontStyle.Italic),
    Font("Barlow regular", "barlow_regular", FontWeight.Normal, FontStyle.Normal),
    Font("Barlow semi bold", "barlow_semi_bold", FontWeight.SemiBold, FontStyle.Normal),
    Font("Barlow semi bold italic", "barlow_semi_bold_italic", FontWeight.SemiBold, FontStyle.Italic),
    Font("Barlow thin", "barlow_thin", FontWeight.Thin, FontStyle.Normal),
    Font("Barlow thin italic", "barlow_thin_italic", FontWeight.Thin, FontStyle.Italic),
)
