/*
 * Provides two chainable Modifier extensions: a key handler that runs a callback on
 * Shift+Backspace key-down, and a drawing step that paints a vertical gradient over the bottom
 * strip of the content. The key lambda is remembered per onPressed, so it is rebuilt only when
 * that callback changes.
 */
package com.evrinor.common.client.compose.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.EvriNorColors

/**
 * Invokes [onPressed] when Shift+Backspace is pressed down
 */
@Composable
fun Modifier.onShiftAndBackspacePressed(
    onPressed: () -> Unit = {}
): Modifier =
    onKeyEvent(
        remember<(KeyEvent) -> Boolean>(onPressed) {
            {
                // Returning true consumes the event, while false lets other handlers see it; only
                // KeyDown matches, so releasing the keys does not fire onPressed again.
                if (it.isShiftPressed && (it.key == Key.Backspace) && it.type == KeyEventType.KeyDown) {
                    onPressed()
                    true
                } else {
                    false
                }
            }
        }
    )


fun Modifier.fadingBottom(
    topColor: Color = Color.Transparent,
    bottomColor: Color = EvriNorColors.Shade100.composeColor(),
    height: Dp = 60.dp
) = then(
    Modifier.drawWithContent {
        val colors = listOf(topColor, bottomColor)
        // Content is drawn first so the gradient lies on top of it; with the default 60.dp on a
        // 500 px tall element at density 1, the fade runs from y 440 to 500.
        drawContent()
        drawRect(
            brush = Brush.verticalGradient(colors,
                startY = size.height - height.toPx(),
                endY = size.height
            )
        )
    }
)
