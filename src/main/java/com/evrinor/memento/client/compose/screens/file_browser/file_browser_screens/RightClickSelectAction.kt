/*
 * Handles a right click on the file browser list by hit-testing it against the visible rows,
 * ignoring items that are being validated or blocked. For any other row, it records where the
 * action menu should appear and toggles that menu. It then updates the selection in the shared UI
 * state.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

import com.evrinor.common.client.compose.util.composeLogger
import com.evrinor.common.client.compose.util.EventPosition
import com.evrinor.common.client.compose.util.InteractionModifiers
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.utils.collections.Quadruple

import androidx.compose.ui.unit.Density

internal class RightClickSelectAction(
    val fileLazyColumnState: LazyListState,
    val indentedPresentableFileItems: List<Pair<Int, PresentableFileItemNode>>,
    val fileItemsBeingValidated: List<Pair<UInt, MementoFileItem>>,
    val fileItemsToBlock: List<Quadruple<UInt, MementoFolder, String, MementoFileItem>>,
    val density: Density,
    val showActionMenu : MutableState<Boolean>,
    val fileBrowserUiStateDelegate : MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
    val rightClickOffsetDelegate: MutableState<Offset>
) :(EventPosition, InteractionModifiers) -> Unit {
    override fun invoke(clickPosition: EventPosition, interactionModifiers: InteractionModifiers) {
        // This local copy of the selection is replaced only when the clicked item lies outside it,
        // and it is written back at the end.
        var fileItemsForAction = fileBrowserUiStateDelegate.value.filesAndFoldersSelectedForAction ?: setOf()

        val relativePosition = clickPosition.relativePositionToOffset()
        val selectedListItem = fileLazyColumnState.layoutInfo.visibleItemsInfo.singleOrNull {
            val itemStart = it.offset
            val itemEnd = it.offset + it.size
            val clickY = relativePosition.y.toInt()
            (itemStart <= clickY && clickY <= itemEnd)
        }

        if (selectedListItem == null) {
            composeLogger.warn("Interaction handler selected item not found")
            return
        } else {
            if (selectedListItem.index == indentedPresentableFileItems.size) {
                //No item selected
                return
            } else {
                val potentialClickItem = indentedPresentableFileItems[selectedListItem.index].second.mementoFileItem
                val checkIdValidated = fileItemsBeingValidated.firstOrNull {
                    it.second == potentialClickItem
                }?.first
                val checkIdTransfered = fileItemsToBlock.firstOrNull {
                    it.second == potentialClickItem
                }?.first
                if (checkIdValidated != null || checkIdTransfered != null) {
                    return
                } else {
                    // Dividing by the density converts pixel coordinates to density-independent
                    // units, e.g. a click at x 300 with density 2.0 gives 150.
                    rightClickOffsetDelegate.value = Offset(clickPosition.relativePositionX / density.density, clickPosition.relativePositionY / density.density)
                    // Because this toggles, a second right click on an allowed row hides the menu
                    // again.
                    showActionMenu.value = !showActionMenu.value
                    // Right-clicking inside a multi-selection keeps it, e.g. {A, B} stays {A, B}
                    // on B, while a click on C narrows it to {C}.
                    if (!fileItemsForAction.contains(potentialClickItem)) {
                        fileItemsForAction = setOf(potentialClickItem)
                    }
                }
            }
        }
        // This is reached only after a valid row click, since every other branch returns first; it
        // also turns on special-mode messages.
        fileBrowserUiStateDelegate.value = fileBrowserUiStateDelegate.value.copy(
            displaySpecialModeMessages = true,
            filesAndFoldersSelectedForAction = fileItemsForAction
        )
    }
}
