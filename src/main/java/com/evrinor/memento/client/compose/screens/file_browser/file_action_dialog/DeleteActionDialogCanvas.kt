/*
 * Draw callback that paints a full-size Error500 layer with Overlay blending, then a Shade100
 * layer over the right half with SrcOut blending.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.evrinor.common.client.compose.EvriNorColors

internal object DeleteActionDialogCanvas : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {

        canvas.drawRoundRect(
            EvriNorColors.Error500.composeColor,
            Offset(0f,0f),
            canvas.size,
            CornerRadius(0f,0f),
            blendMode = BlendMode.Overlay
        )
        // The offset is half the width but the size is the whole canvas, so only the right half is
        // drawn; SrcOut drops the layer beneath wherever this one paints.
        canvas.drawRect(
            EvriNorColors.Shade100.composeColor,
            Offset(
                canvas.size.width / 2,
                0f
            ),
            canvas.size,
            blendMode = BlendMode.SrcOut
        )
    }
}
