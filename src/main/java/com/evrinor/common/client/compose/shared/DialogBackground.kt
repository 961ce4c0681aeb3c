/*
 * Draws a full-screen tinted scrim for dialogs that catches every tap and hands it to onClick. The
 * clickable modifier has no indication, so presses are consumed without a ripple and do not reach
 * content underneath. The default tint is the Primary900 palette colour at 30% alpha, and onClick
 * does nothing by default.
 */
package com.evrinor.common.client.compose.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.evrinor.common.client.compose.EvriNorColors

//This will probably need to become parametrised with alpha and dark/light ( as semi transparent slide out menu)
@Composable
fun DialogBackground(
    backgroundColor: Color = EvriNorColors.Primary900
        .composeColor()
        .copy(alpha = 0.3f),
    onClick: () -> Unit = {}
) {
    // Remembered so the same interaction source survives recomposition instead of being recreated
    // each frame.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .background(backgroundColor)
    )
}
