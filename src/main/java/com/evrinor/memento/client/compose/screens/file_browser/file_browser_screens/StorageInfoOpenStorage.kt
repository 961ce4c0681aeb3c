/*
 * Menu action to open a storage: it collapses the menu, then sets the storage id and opens the
 * open modal in one state write, so both change together.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.MutableState
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders.FileBrowserUiState

class StorageInfoOpenStorage(
    private val storageId: String,
    private val isExpanded: MutableState<Boolean>,
    private val uiState: MutableState<FileBrowserUiState>
) : () -> Unit {
    override fun invoke() {
        isExpanded.value = false
        uiState.value = uiState.value.copy(storageOpenModalOpen = true, selectedStorage = storageId)
    }
}
