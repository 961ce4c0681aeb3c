/*
 * Gives file items a composable shortcut to the browser's shared UI state, returning the mutable
 * state that fileBrowserUiStateExtractor supplies; it can only be called during composition.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_composable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

internal object MementoFileUiState {
    @Composable
    operator fun invoke(): MutableState<FileBrowserLocalProviders.FileBrowserUiState> {
        return FileBrowserLocalProviders.fileBrowserUiStateExtractor()
    }
}
