package com.evrinor.common.client.compose

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object EvriNorTextStyles {

    /**
     * Must be set before any style below is first read, or lateinit access throws.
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
     * Smallest style; the two small body styles use wider 0.4.sp letter spacing than Body's
     * 0.3.sp.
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
