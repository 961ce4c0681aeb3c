package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.common.ui.MementoColors

/**
 * Fills the canvas with a shape whose left edge slants from the top-left corner
 * to 30px in at the bottom.
 */
class StorageInfoCanvas() : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val canvasWidth = canvas.size.width
        val canvasHeight = canvas.size.height
        val path = Path().apply {
            moveTo(0f, 0f)
            lineTo(canvasWidth, 0f)
            lineTo(canvasWidth, canvasHeight)
            // The bottom edge stops 30px from the left, so a canvas 200px wide fills 170px along
            // the bottom and the full 200px along the top.
            lineTo(30f, canvasHeight)
            // Returns to the start before close(), giving the slanted left edge.
            lineTo(0f, 0f)
            close()
        }
        canvas.drawPath(
            path = path,
            color = MementoColors.Primary300.composeColor()
        )
    }
}
