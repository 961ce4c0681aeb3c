/*
 * Paints a circle in the Primary500 color, centered in the drawing area with radius half its
 * smaller side, for any DrawScope drawing callback.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search.filters

import androidx.compose.ui.graphics.drawscope.DrawScope

import com.evrinor.common.client.compose.EvriNorColors

internal object FilterByYearDot : Function1<DrawScope, Unit> {
  override fun invoke(drawScope: DrawScope) {
    with(drawScope) {
        drawCircle(EvriNorColors.Primary500.composeColor())
    }
  }
}
