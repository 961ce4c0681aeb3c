/*
 * Maps each dialog type to a title colour, using the 700 shade, and a side colour, using the 500
 * shade, from the app palette.
 */
package com.evrinor.common.client.compose.shared

import androidx.compose.ui.graphics.Color
import com.evrinor.common.client.compose.EvriNorColors

/**
 * composeColor runs once per constant, when the enum is initialised.
 */
enum class EvriNorAlertDialogType(val titleColor: Color, val sideColor: Color) {
    ERROR(EvriNorColors.Error700.composeColor(), EvriNorColors.Error500.composeColor()), INFO(
        EvriNorColors.Primary700.composeColor(), EvriNorColors.Primary500.composeColor()
    ),
    SUCCESS(EvriNorColors.Success700.composeColor(), EvriNorColors.Success500.composeColor())
}
