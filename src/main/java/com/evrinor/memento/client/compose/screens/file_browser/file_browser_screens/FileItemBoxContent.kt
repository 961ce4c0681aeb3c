package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.client.common.statemachine.storage.SortBy

/**
 * One row of the file list, drawn by FileItemContent inside the row's box. dirty only marks a
 * changed list to the caller; the row itself does not read it.
 */
@Composable
internal fun BoxWithConstraintsScope.FileItemBoxContent(
    fileItem: PresentableFileItemNode,
    indentLevel: Int,
    desiredWidth: Dp,
    columnIndex: Int,
    index: Int,
    finalBlockedId: UInt?,
    dirty: Int,
    isLargeScreen: Boolean,
    columnWidth: Dp,
    horizontalScrollState: ScrollState,
    sortBy: SortBy,
) {
    FileItemContent(
        fileItem,
        indentLevel,
        desiredWidth,
        columnIndex,
        index,
        finalBlockedId,
        isLargeScreen,
        columnWidth,
        horizontalScrollState,
        sortBy
    ).invoke(this)
}
