/*
 * Gives composables access to the file browser's shared mutable UI state: calling this object
 * during composition returns whatever FileBrowserLocalProviders.fileBrowserUiStateExtractor
 * supplies.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders.FileBrowserUiState

object FileBrowserUiStateProvider {

    @Composable
    operator fun invoke(): MutableState<FileBrowserUiState> {
        return FileBrowserLocalProviders.fileBrowserUiStateExtractor()
    }
}
