/*
 * Gives the file action menu the file browser UI state holder from
 * FileBrowserLocalProviders.fileBrowserUiStateExtractor; the function must be called from
 * composition.
 */
package com.evrinor.memento.client.compose.screens.file_browser

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders.FileBrowserUiState

@Composable
internal fun fileActionMenuFileBrowserUiStateDelegate(): MutableState<FileBrowserUiState> {
    // The state is returned as is, so writes through it reach the holder the extractor returns.
    return FileBrowserLocalProviders.fileBrowserUiStateExtractor()
}
