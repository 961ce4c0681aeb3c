/*
 * Closes the add-storage window. It replaces the shared file-browser UI state with a copy whose
 * isAddStorageWindowVisible flag is false and leaves every other field as it was.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.runtime.MutableState
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

class HideAddNewStorageDialog(val fileBrowserUiState: MutableState<FileBrowserLocalProviders.FileBrowserUiState>) : () -> Unit {
    override fun invoke() {
        fileBrowserUiState.value = fileBrowserUiState.value.copy(isAddStorageWindowVisible = false)
    }

}
