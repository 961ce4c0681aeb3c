/*
 * Applies a file action picked from a drawer entry to the UI state, either entering multi-select
 * mode or opening the action's dialog for a single selection.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.MutableState
import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.memento.client.compose.screens.file_browser.FileAction
import kotlin.Triple

internal class MultiSelectToggleAction(
    private val item: Triple<EvriNorDrawable, String, FileAction>,
    private val fileBrowserUiState: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
) : Function0<Unit> {
    override fun invoke() {
        // Example: MULTI_SELECT gives isMultiSelect true, isSingleSelect false and no dialog,
        // while any other action gives the reverse and shows the dialog.
        val isMultiSelect = item.third == FileAction.MULTI_SELECT
        // A single copy assignment means readers see the drawer close and the mode flags change
        // together.
        fileBrowserUiState.value = fileBrowserUiState.value.copy(
            showBottomDrawer = false,
            isSingleSelect = !isMultiSelect,
            fileActionSelectedToPerform = item.third,
            isFileActionDialogVisible = !isMultiSelect,
            isMultiSelect = isMultiSelect,
        )
    }
}
