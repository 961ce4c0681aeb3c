/*
 * Handles a drag hovering over or dropped onto a folder in a file column by writing into the
 * shared file browser UI and drag states. While a drag is active over this target, it records the
 * hovered column and the folder. Once the drag has ended over it, it marks the drop consumed,
 * clears the hover and checks whether moving the selection here would change anything. Because
 * these states are written during composition, each write can trigger recomposition, and the
 * consumed flag keeps one drop from being handled more than once.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evrinor.common.client.compose.communicator
import com.evrinor.memento.client.compose.screens.file_browser.rememberProvidedState
import com.evrinor.memento.common.components.file_validation.checkIfAnySourceElementStaysInPlace
import com.evrinor.memento.common.components.file_validation.checkIfTargetIsDescendantOfSource
import com.evrinor.memento.common.model.files.MementoFolder

@Composable
fun HoverAndDropDraggedItem(isCurrentDropTarget: Boolean, fileColumnIndex: Int, target: MementoFolder) {
    communicator()
    val fileBrowserUiState: MutableState<FileBrowserLocalProviders.FileBrowserUiState> = rememberProvidedState {
        FileBrowserLocalProviders.fileBrowserUiStateExtractor()
    }
    val dragState: MutableState<FileBrowserLocalProviders.DragState> = rememberProvidedState {
        FileBrowserLocalProviders.fileBrowserDragStateExtractor()
    }

    if ((isCurrentDropTarget && dragState.value.isDragging)) {
        // Drag just entered item in column
        fileBrowserUiState.value = fileBrowserUiState.value.copy(
            currentlyHoveredColumn = fileColumnIndex
        )
        // Remembers the hovered folder so the drag state knows where a release would land.
        dragState.value = dragState.value.copy(draggedTargetFolder = target)
    }
    // Comparing with false means a null consumed value never starts a drop.
    if ((isCurrentDropTarget && !dragState.value.isDragging && dragState.value.consumed == false)) {
        // Dragging last over item in column
        dragState.value = dragState.value.copy(
            consumed = true
        )
        fileBrowserUiState.value = fileBrowserUiState.value.copy(
            currentlyHoveredColumn = null,
            dragAndDropTarget = target
        )

        // With nothing selected, both checks receive an empty set.
        val source = fileBrowserUiState.value.filesAndFoldersSelectedForAction ?: setOf()
        // A move into the folder's own subtree, or one leaving an item where it is, is flagged
        // invalid instead of requested.
        if (checkIfTargetIsDescendantOfSource(source, target) || checkIfAnySourceElementStaysInPlace(source, target)) {
            //Drop will have no result
            fileBrowserUiState.value = fileBrowserUiState.value.copy(
                isDropTargetValid = false
            )
        } else {
            //Actual drop
            fileBrowserUiState.value = fileBrowserUiState.value.copy(
                userRequestedDragAndDropMove = true
            )
        }
    }
}
