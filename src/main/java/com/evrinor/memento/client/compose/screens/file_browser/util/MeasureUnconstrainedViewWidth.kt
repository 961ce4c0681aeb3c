/*
 * Measures a composable at its natural width and records that width plus additionalIndent and
 * lastTouchedWidth in FileItemHorizontalWidth.scrollWidth, keyed by storageId and then
 * mementoFileItem. The inner map is created on first use. The child is never placed and the layout
 * reports 0×0, so its only effect is on the shared width table.
 */
package com.evrinor.memento.client.compose.screens.file_browser.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileItemHorizontalWidth
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.lastTouchedWidth
import com.evrinor.memento.common.model.files.MementoFileItem

@Composable
fun MeasureUnconstrainedViewWidth(
    storageId: String,
    mementoFileItem: MementoFileItem,
    additionalIndent: Dp,
    measuredView: @Composable () -> Unit,
) {
    SubcomposeLayout(modifier = Modifier) {
        // Constraints() sets no limits, so the child reports its full natural width. [0] takes the
        // first measurable and throws if measuredView emits none.
        val measuredWidth = subcompose("measuredView", measuredView)[0].measure(Constraints()).width.toDp()

        if (FileItemHorizontalWidth.scrollWidth.value[storageId] == null) {
            FileItemHorizontalWidth.scrollWidth.value[storageId] = mutableMapOf()
        }
        FileItemHorizontalWidth.scrollWidth.value[storageId]?.put(mementoFileItem, additionalIndent + measuredWidth + lastTouchedWidth)
        layout(0, 0) { }
    }
}
