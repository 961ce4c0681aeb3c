/*
 * Two rounded-corner shapes, 8 dp and 6 dp, created once and shared by every caller.
 */
package com.evrinor.common.client.compose.util

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * Shared corner shapes for cards, dialogs and buttons.
 */
object ShapeUtil {
    val roundedCornerShape = RoundedCornerShape(8.dp)
    val roundedCornerShape6dp = RoundedCornerShape(6.dp)
}
