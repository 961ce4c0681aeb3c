/*
 * Turns a pointer event on the file list into selection changes. The click's y position is matched
 * to a visible lazy-list row, and that row's item is looked up in indentedPresentableFileItems.
 * The modifiers then choose between the right-click menu, a shift range, a plain single select and
 * a ctrl or multi-select toggle. All results go into Compose MutableState objects supplied by the
 * caller, chiefly the FileBrowserUiState selection. lastSingleClickInstant, lastClickOnMementoItem
 * and lastSelectedIndex carry memory from one click to the next. Each branch reads the UI state
 * fresh before copying it, so it builds on any earlier write.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density

import com.evrinor.common.client.compose.util.composeLogger
import com.evrinor.common.client.compose.util.EventPosition
import com.evrinor.common.client.compose.util.InteractionModifiers
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.utils.collections.Quadruple

import kotlin.UInt
import kotlin.Pair
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * This item handles very complex logic of single, double and multi-click behavior
 */
internal class FileItemListClickHandler(
    private val fileLazyColumnState: LazyListState,
    private val indentedPresentableFileItems: MutableList<Pair<Int, PresentableFileItemNode>>,
    private val fileItemsBeingValidated: List<Pair<UInt, MementoFileItem>>,
    private val fileItemsToBlock: List<Quadruple<UInt, MementoFolder, String, MementoFileItem>>,
    private val density: Density,
    private val showActionMenu: MutableState<Boolean>,
    private val columnIndex: Int,
    private val reportClickedItem: (PresentableFileItemNode) -> Unit,
    private val fileBrowserUiState: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
    private val lastSingleClickInstant: MutableState<Instant>,
    private val lastClickOnMementoItem: MutableState<MementoFileItem?>,
    private val rightClickOffset: MutableState<Offset>,
    private val lastSelectedIndex: MutableState<Int?>,
    private val thisClickChangedItemState: MutableState<Boolean>,

    ) : (EventPosition, InteractionModifiers) -> Unit {
    /**
     * Every early return below leaves the selection untouched; only a click on a row that is
     * neither being validated nor transferred can change it.
     */
    override fun invoke(clickPosition: EventPosition, interactionModifiers: InteractionModifiers) {
        // Captured once and used both for the gap since the previous click and as the new
        // last-click instant, so both see the same time.
        val instantAtStartOfHandler = Clock.System.now()
        // A null selection is treated as empty, so the contains checks below are false and a ctrl
        // toggle starts from nothing.
        val selectedFilesAndFolders = readFileBrowserUiState(fileBrowserUiState).filesAndFoldersSelectedForAction
            ?: emptySet()

        //Find the visible list item under the click
        val clickedPositionRelativeOffset = clickPosition.relativePositionToOffset()
        // Row offsets and sizes are compared against the click's y truncated to an Int, with both
        // ends inclusive. A y on the edge shared by two adjacent rows matches both, so
        // singleOrNull gives null, as it does when no visible row covers the y.
        val selectedItem = fileLazyColumnState.layoutInfo
            .visibleItemsInfo
            .singleOrNull { listItem ->
                listItem.offset <= clickedPositionRelativeOffset.y.toInt()
                        &&
                        clickedPositionRelativeOffset.y.toInt() <= listItem.offset + listItem.size
            }
        // With no single matching row there is no item to act on, so only a warning is logged.
        if (selectedItem == null) {
            composeLogger.warn("Interaction handler selected item not found")
            return
        }

        //-----------------------------------------------------------------------------------
        //--------------START OF CLICK HANDLER-----------------------------------------------
        //-----------------------------------------------------------------------------------
        if (selectedItem.index == indentedPresentableFileItems.size) {
            // A row whose index equals the item count has no entry in
            // indentedPresentableFileItems, so the click is dropped before the lookup on the next
            // line could go out of bounds.
            return
        }
        val extractedMementoItem = indentedPresentableFileItems[selectedItem.index].second.mementoFileItem

        // Only whether a match exists is used: a non-null id from either list marks the item as
        // busy and blocks every selection branch below.
        val currentActualMementoItemBeingValidatedIndex =
            fileItemsBeingValidated.find { it.second == extractedMementoItem }?.first
        //If the id is on the list it means the item is in transfer process
        val currentActualMementoItemBeingTransferedIndex =
            fileItemsToBlock.find { it.second == extractedMementoItem }?.first

        // Example: a previous click stored at 10.000 s and this one at 10.200 s give 200 ms, which
        // is under the 300 ms limit and counts as a double click.
        val timeSinceLastClickInstantMillis =
            instantAtStartOfHandler - readLastSingleClickInstant(lastSingleClickInstant)

        // Both last-click values are written before the double-click test, so in three quick
        // clicks each one is measured against the click just before it.
        writeLastClickedMementoItem(lastClickOnMementoItem, extractedMementoItem)
        writeLastSingleClickInstant(lastSingleClickInstant, instantAtStartOfHandler)
        // A quick second click on an already selected item ends here with the selection unchanged.
        // On an unselected item it clears lastClickOnMementoItem and falls through to the normal
        // handling.
        if (timeSinceLastClickInstantMillis < 300.toDuration(DurationUnit.MILLISECONDS)) {
            //double click behavior
            if (selectedFilesAndFolders.contains(extractedMementoItem)) {
                //Do nothing
                return
            } else {
                //Treat this as single click
                writeLastClickedMementoItem(lastClickOnMementoItem, null)
            }
        }

        //Items being validated or transferred are not selectable
        if (currentActualMementoItemBeingValidatedIndex == null && currentActualMementoItemBeingTransferedIndex == null) {
            // A right click records where the menu should appear, converting pixels to dp by
            // dividing by density; for example, x = 300 px at density 2.0 becomes 150.
            if (interactionModifiers.rightClick) {
                writeRightClickOffset(
                    rightClickOffset, Offset(
                        x = clickPosition.relativePositionX / density.density,
                        y = clickPosition.relativePositionY / density.density
                    )
                )
                // The passed-in flag is toggled on every right click, while the UI state copy
                // below sets its own showActionMenu to true regardless of that toggle.
                showActionMenu.value = !showActionMenu.value
                // Right-clicking inside the current selection keeps it, so the menu acts on every
                // selected item; right-clicking outside replaces it with just the clicked item.
                val updatedSelectedFilesAndFolders = if (!selectedFilesAndFolders.contains(
                        extractedMementoItem
                    )
                ) {
                    setOf(extractedMementoItem)
                } else {
                    selectedFilesAndFolders
                }
                writeFileBrowserUiState(
                    fileBrowserUiState, readFileBrowserUiState(fileBrowserUiState).copy(
                        filesAndFoldersSelectedForAction = updatedSelectedFilesAndFolders,
                        showActionMenu = true,
                    )
                )
                // Returns before lastSelectedIndex is updated and before reportClickedItem, so a
                // right click neither moves the shift anchor nor reports the item.
                return
            } else if (interactionModifiers.shiftPressed) {
                //Range selection from the last selected item, limited to items with the same parent
                val currentSelectedItem = readFileBrowserUiState(fileBrowserUiState).filesAndFoldersSelectedForAction?.singleOrNull()
                // A range is built only when exactly one item is selected, the clicked item is not
                // yet selected, an anchor index exists and both items share a storageControllerId;
                // otherwise shift-click does nothing. A null selection makes the contains check
                // null, which fails the == false test.
                if (
                    currentSelectedItem != null
                    && readFileBrowserUiState(fileBrowserUiState).filesAndFoldersSelectedForAction?.contains(extractedMementoItem) == false
                    && readLastSelectedIndex(lastSelectedIndex) != null
                    && currentSelectedItem.storageControllerId == extractedMementoItem.storageControllerId
                ) {

                    val newSelectedItems = mutableSetOf<MementoFileItem>()
                    // The range is inclusive in either direction; for example, anchor 7 and click
                    // 3 give 3..7.
                    val indices = if (readLastSelectedIndex(lastSelectedIndex)!! < selectedItem.index) {
                        readLastSelectedIndex(lastSelectedIndex)!! .. selectedItem.index
                    } else {
                        selectedItem.index .. readLastSelectedIndex(lastSelectedIndex)!!
                    }
                    val lastClickedIndex = readLastSelectedIndex(lastSelectedIndex)!!

                    // Only rows with the same parent as the anchor row are kept. With anchor 3 and
                    // click 6, where row 5 sits in a different folder, rows 3, 4 and 6 are
                    // selected.
                    val parentId = indentedPresentableFileItems[lastClickedIndex].second.mementoFileItem.parent
                    indices.forEach {
                        if (indentedPresentableFileItems[it].second.mementoFileItem.parent == parentId) {
                            newSelectedItems.add(indentedPresentableFileItems[it].second.mementoFileItem)
                        }
                    }
                    // Clearing the anchor means a further shift-click fails the check above until
                    // a normal or ctrl click sets a new one.
                    writeLastSelectedIndex(lastSelectedIndex, null)
                    writeFileBrowserUiState(
                        fileBrowserUiState,
                        readFileBrowserUiState(fileBrowserUiState).copy(
                            filesAndFoldersSelectedForAction = newSelectedItems,
                        )
                    )
                }
                // Shift-clicks return without reporting the item or setting a new anchor, whether
                // or not a range was applied.
                return
            } else if (!(interactionModifiers.ctrlPressed) && readFileBrowserUiState(fileBrowserUiState).isMultiSelect
                    .not()
            ) {
                //Normal click selects a single item
                val newSelectedFilesAndFolders: Set<MementoFileItem>
                // Clicking an unselected item replaces the whole selection with it and flags the
                // state change. Clicking a selected one keeps the current selection, even several
                // items, and flags no change.
                if (!selectedFilesAndFolders.contains(extractedMementoItem)) {
                    writeThisClickChangedItemState(thisClickChangedItemState, true)
                    newSelectedFilesAndFolders = setOf(extractedMementoItem)
                } else {
                    writeThisClickChangedItemState(thisClickChangedItemState, false)
                    newSelectedFilesAndFolders = selectedFilesAndFolders
                }

                // The column index is stored alongside the new selection, tying it to this list's
                // storage column.
                writeFileBrowserUiState(
                    fileBrowserUiState, readFileBrowserUiState(fileBrowserUiState).copy(
                        selectedStorageControllerForFileDeletion = columnIndex,
                        filesAndFoldersSelectedForAction = newSelectedFilesAndFolders,
                    )
                )

            } else {
                //Multi-select active or ctrl is being pressed
                val newSelectedFilesAndFolders =
                    if (!selectedFilesAndFolders.contains(extractedMementoItem)) {
                        // Ctrl or multi-select mode toggles only the clicked item, leaving the
                        // rest of the selection as it was.
                        selectedFilesAndFolders + extractedMementoItem
                    } else {
                        selectedFilesAndFolders - extractedMementoItem
                    }
                writeFileBrowserUiState(
                    fileBrowserUiState, readFileBrowserUiState(fileBrowserUiState).copy(
                        filesAndFoldersSelectedForAction = newSelectedFilesAndFolders,
                    )
                )
            }
            // Reached only after a normal or ctrl/multi-select click. The index becomes the anchor
            // for the next shift range, and the clicked node is handed to the caller.
            writeLastSelectedIndex(lastSelectedIndex, selectedItem.index)
            reportClickedItem(indentedPresentableFileItems[selectedItem.index].second)
        }
    }
}

// Read and write accessors for the Compose state delegates used by the click handler above.

private fun readFileBrowserUiState(
    state: MutableState<FileBrowserLocalProviders.FileBrowserUiState>
): FileBrowserLocalProviders.FileBrowserUiState = state.value

private fun writeFileBrowserUiState(
    state: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
    value: FileBrowserLocalProviders.FileBrowserUiState
) {
    state.value = value
}

private fun readLastSingleClickInstant(state: MutableState<Instant>): Instant = state.value

private fun writeLastSingleClickInstant(state: MutableState<Instant>, value: Instant) {
    state.value = value
}

private fun writeLastClickedMementoItem(state: MutableState<MementoFileItem?>, value: MementoFileItem?) {
    state.value = value
}

private fun writeRightClickOffset(state: MutableState<Offset>, value: Offset) {
    state.value = value
}

/**
 * Null means no shift anchor; it is cleared after each applied range and set again by normal or
 * ctrl clicks.
 */
private fun readLastSelectedIndex(state: MutableState<Int?>): Int? = state.value

private fun writeLastSelectedIndex(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun writeThisClickChangedItemState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
