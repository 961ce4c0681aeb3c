/*
 * Draws the scrollbar thumb as a rounded rectangle that fills the draw area. It stores the drawn
 * width in shared state, which HorizontalScrollDelta uses to clamp the thumb offset.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope

import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.common.ui.MementoColors

internal class ScrollbarDraw(
    private val scrollBarWidth: MutableState<Float>
) : Function1<DrawScope, Unit> {
    override fun invoke(canvas: DrawScope) {
        // The width is recorded before drawing, so later clamps use the width from the latest
        // draw.
        setScrollBarWidth(scrollBarWidth, width = canvas.size.width)
        val size = Size(
            width = getScrollBarWidth(scrollBarWidth),
            height = canvas.size.height
        )
        canvas.drawRoundRect(
            color = MementoColors.Primary300.composeColor(),
            topLeft = Offset.Zero,
            size = size,
            cornerRadius = CornerRadius(8f, 8f)


        )
    }
}
