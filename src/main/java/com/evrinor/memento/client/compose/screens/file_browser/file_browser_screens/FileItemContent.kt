/*
 * Renders one row of the file browser. The row's name cell is chosen by the runtime type of the
 * wrapped item: a file goes to MementoFileComposable and a folder to MementoFolderComposable, and
 * both get the same indent, width, position and blocked id. On large screens a LastTouched cell
 * follows, and it is the only consumer of the column width, scroll state and sort order.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.client.common.statemachine.storage.SortBy
import com.evrinor.memento.client.compose.screens.file_browser.file_composable.MementoFileComposable
import com.evrinor.memento.client.compose.screens.file_browser.file_composable.MementoFolderComposable
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFolder

/**
 * Holds one row's already-computed layout and state values, so invoke needs only the enclosing
 * scope to draw.
 */
internal class FileItemContent(
    private val fileItem: PresentableFileItemNode,
    private val indentLevel: Int,
    private val desiredWidth: Dp,
    private val columnIndex: Int,
    private val index: Int,
    private val finalBlockedId: UInt?,
    private val isLargeScreen: Boolean,
    private val columnWidth: Dp,
    private val horizontalScrollState: ScrollState,
    private val sortBy: SortBy,
) {
    @Composable
    fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope) {
        // This is a statement `when` with no else branch, so an item that is neither a MementoFile
        // nor a MementoFolder draws no name cell, but it still gets the LastTouched cell below.
        when (fileItem.mementoFileItem) {
            is MementoFile -> {
                MementoFileComposable(
                    file = fileItem,
                    indentLevel = indentLevel,
                    desiredWidth = desiredWidth,
                    fileColumnIndex = columnIndex,
                    fileListIndex = index,
                    blockedTransferId = finalBlockedId
                )
            }

            is MementoFolder -> {
                MementoFolderComposable(
                    folder = fileItem,
                    indentLevel = indentLevel,
                    desiredWidth = desiredWidth,
                    fileColumnIndex = columnIndex,
                    fileListIndex = index,
                    blockedTransferId = finalBlockedId
                )
            }
        }

        val scrollState = horizontalScrollState
        // The LastTouched cell is left out on small screens, so columnWidth, horizontalScrollState
        // and sortBy have no effect there.
        if (isLargeScreen) {
            LastTouched(
                fileItem = fileItem.mementoFileItem,
                columnWidth = columnWidth,
                horizontalScrollState = scrollState,
                blockedTransferId = finalBlockedId,
                sortBy = sortBy
            )
        }
    }
}
