/*
 * Builds a Compose Font from the res name by appending .ttf and prefixing font/, then passes
 * weight and style through to the platform Font loader.
 */
package com.evrinor.common.client.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun Font(
    name: String,
    res: String,
    weight: FontWeight,
    style: FontStyle
): Font {
    // For example, res "body" gives the resource path font/body.ttf.
    val fontName = res + ".ttf"
    val resource = "font/$fontName"
    return androidx.compose.ui.text.platform.Font(resource, weight, style)
}
