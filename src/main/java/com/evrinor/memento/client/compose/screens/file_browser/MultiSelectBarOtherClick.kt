/*
 * Sets isForOtherAction to true in the file browser UI state and keeps every other field by
 * copying the current value. Repeated calls write an equal copy.
 */
package com.evrinor.memento.client.compose.screens.file_browser

import androidx.compose.runtime.MutableState

import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders.FileBrowserUiState

// Switches the multi-select bar to its other-action state
internal class MultiSelectBarOtherClick(
    private val fileBrowserUiStateDelegate: MutableState<FileBrowserUiState>
) : () -> Unit {

    override fun invoke() {
        fileBrowserUiStateDelegate.value = fileBrowserUiStateDelegate.value.copy(
            isForOtherAction = true
        )
    }
}
