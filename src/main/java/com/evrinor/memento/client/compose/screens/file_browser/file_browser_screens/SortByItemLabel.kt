/*
 * Draws the label of one sort menu entry as the entry's description on a single line, filling the
 * row and truncating with an ellipsis.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.evrinor.memento.client.common.statemachine.storage.SortBy
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.common.ui.MementoColors

/**
 * Typed as a composable (RowScope) -> Unit so an instance can be passed straight to a parameter
 * expecting row-scoped composable content.
 */
class SortByItemLabel(private val sort: SortBy): @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // maxLines = 1 with Ellipsis keeps long descriptions from wrapping.
        Text(
            text = sort.description(),
            modifier = Modifier.fillMaxSize(),
            color = MementoColors.Shade900.composeColor(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            lineHeight = 20.sp
        )
    }
}
