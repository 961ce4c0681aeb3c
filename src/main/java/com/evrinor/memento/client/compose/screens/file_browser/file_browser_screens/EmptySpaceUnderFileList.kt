/*
 * Gives each file column a droppable area below its list of items. The area's window bounds are
 * stored per column index in fileItemPositionMatrix. That column's hover state, read from the same
 * matrix, drives HoverAndDropDraggedItem, with the column's root folder as the drop target.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned

import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.common.model.files.MementoFolder

@Composable
fun EmptySpaceUnderFileList(fileColumnIndex: Int, presentableRoot: PresentableFileItemNode) {
    // The cast throws ClassCastException when the root node does not hold a MementoFolder.
    val root = presentableRoot.mementoFileItem as MementoFolder

    // Seeds Rect.Zero before the first layout pass, so the column has a stored position until
    // onPositioned replaces it with the real bounds.
    if (!fileItemPositionMatrix.emptySpacePositionExists(fileColumnIndex)) {
        fileItemPositionMatrix.setEmptySpacePosition(fileColumnIndex, Rect.Zero)
    }
    // Keyed on the column index so a later change of fileColumnIndex reads that column's hover
    // state.
    val isCurrentDropTarget = remember(fileColumnIndex) {
        fileItemPositionMatrix.getHoveredOverEmptySpaceState(fileColumnIndex)
    }
    HoverAndDropDraggedItem(
        isCurrentDropTarget = isCurrentDropTarget.value,
        fileColumnIndex = fileColumnIndex,
        target = root
    )

    // Remembered per column so the same callback instance goes to onGloballyPositioned on every
    // recomposition.
    val onPositioned = remember(fileColumnIndex) {
        { bounds: LayoutCoordinates ->
            fileItemPositionMatrix.setEmptySpacePosition(fileColumnIndex, bounds.boundsInWindow())
        }
    }
    // Fills the remaining space so its window bounds can serve as a drop target for the column
    Column(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned(
                onPositioned
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
    }
}
