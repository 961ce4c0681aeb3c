/*
 * Menu action that toggles hidden-file visibility for one storage. It collapses the menu, inverts
 * the local showHidden flag, and writes a new storageUiSettingsMap into the shared UI state with
 * that storage's hideFiles value flipped.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.MutableState
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders.FileBrowserUiState
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders.StorageUiSettings

class StorageInfoToggleHidden(
    private val storageId: String,
    private val isExpanded: MutableState<Boolean>,
    private val showHidden: MutableState<Boolean>,
    private val uiState: MutableState<FileBrowserUiState>
) : () -> Unit {
    override fun invoke() {
        isExpanded.value = false
        showHidden.value = !showHidden.value
        // A storage with no settings entry takes the else branch and gets hideFiles = true, so its
        // first toggle always hides files.
        val currentMap = uiState.value.storageUiSettingsMap[storageId]
        if (currentMap != null) {
            // Map.plus returns a new map with this key replaced, so the state receives a fresh
            // instance instead of a mutated one.
            val modifiedMap = uiState.value.storageUiSettingsMap.plus(
                Pair(
                    storageId,
                    currentMap.copy(hideFiles = !currentMap.hideFiles)
                )
            )
            uiState.value = uiState.value.copy(storageUiSettingsMap = modifiedMap)
        } else {
            val modifiedMap = uiState.value.storageUiSettingsMap.plus(
                Pair(
                    storageId,
                    StorageUiSettings(hideFiles = true)
                )
            )
            uiState.value = uiState.value.copy(storageUiSettingsMap = modifiedMap)
        }
    }
}
