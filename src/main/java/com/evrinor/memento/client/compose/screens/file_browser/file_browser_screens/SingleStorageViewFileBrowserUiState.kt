/*
 * Exposes the file browser UI state as a composable function object, so it can be passed wherever
 * such a state-supplying lambda is expected.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal object SingleStorageViewFileBrowserUiState : @Composable () -> MutableState<FileBrowserLocalProviders.FileBrowserUiState> {
    @Composable
    override fun invoke(): MutableState<FileBrowserLocalProviders.FileBrowserUiState> {
        return FileBrowserLocalProviders.fileBrowserUiStateExtractor()
    }

}
