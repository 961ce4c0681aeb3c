/*
 * Handles a tap on one file action menu entry. It records the entry's FileAction in the UI state,
 * sets the closed and multi-select flags from it, clears the other-action flag, then flips the
 * menu visibility flag.
 */
package com.evrinor.memento.client.compose.screens.file_browser

import androidx.compose.runtime.MutableState

import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders.FileBrowserUiState

// Click handler for an entry of the file action menu; also toggles the menu visibility
internal class FileActionMenuItemClick(
    private val item: Triple<EvriNorDrawable, String, FileAction>,
    private val fileBrowserUiStateDelegate: MutableState<FileBrowserUiState>,
    private val showActionDelegate: MutableState<MutableState<Boolean>>
) : () -> Unit {

    override fun invoke() {
        // Example: MULTI_SELECT gives isMultiSelect true and isClosed false; any other action
        // gives isMultiSelect false and isClosed true.
        val isMultiSelectItem = item.third == FileAction.MULTI_SELECT
        fileBrowserUiStateDelegate.value = fileBrowserUiStateDelegate.value.copy(
            isClosed = !isMultiSelectItem,
            isMultiSelect = isMultiSelectItem,
            fileActionSelectedToPerform = item.third,
            isForOtherAction = false
        )
        // Only the inner Boolean state is flipped; the outer holder keeps pointing at the same
        // inner state.
        showActionDelegate.value.value = !showActionDelegate.value.value
    }
}
