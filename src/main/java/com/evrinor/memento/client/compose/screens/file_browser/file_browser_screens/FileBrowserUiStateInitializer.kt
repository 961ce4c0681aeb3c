/*
 * Composable accessor that returns the MutableState of file-browser UI state supplied by
 * FileBrowserLocalProviders.fileBrowserUiStateExtractor, so it can only be called during
 * composition.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal object FileBrowserUiStateInitializer {
    @Composable
    operator fun invoke(): MutableState<FileBrowserLocalProviders.FileBrowserUiState> {
        val fileBrowserUiStateInstance = FileBrowserLocalProviders.fileBrowserUiStateExtractor()
        return fileBrowserUiStateInstance
    }
}
