/*
 * Hands the dragged-item code the file browser UI state holder that
 * FileBrowserLocalProviders.fileBrowserUiStateExtractor yields; the function must be called from
 * composition.
 */
package com.evrinor.memento.client.compose.screens.file_browser

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders.FileBrowserUiState

@Composable
internal fun draggedItemFileBrowserUiStateDelegate(): MutableState<FileBrowserUiState> {
    // No wrapping or copying happens here; callers receive the very MutableState the extractor
    // returns.
    return FileBrowserLocalProviders.fileBrowserUiStateExtractor()
}
