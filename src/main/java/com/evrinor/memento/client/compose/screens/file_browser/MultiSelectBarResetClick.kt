/*
 * Clears the selected files and folders to null and turns multi-select off in the file browser UI
 * state. Other fields, such as the chosen file action, stay as they were.
 */
package com.evrinor.memento.client.compose.screens.file_browser

import androidx.compose.runtime.MutableState

import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders.FileBrowserUiState

// Leaves multi-select mode
internal class MultiSelectBarResetClick(
    private val fileBrowserUiStateDelegate: MutableState<FileBrowserUiState>
) : () -> Unit {

    override fun invoke() {
        fileBrowserUiStateDelegate.value = fileBrowserUiStateDelegate.value.copy(
            filesAndFoldersSelectedForAction = null,
            isMultiSelect = false
        )
    }
}
