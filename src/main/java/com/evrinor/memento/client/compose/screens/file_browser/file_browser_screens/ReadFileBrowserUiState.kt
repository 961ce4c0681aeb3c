/*
 * Gives the UI state lookup a composable invoke. FileItemList uses it inside rememberProvidedState
 * to get the shared MutableState of FileBrowserLocalProviders.FileBrowserUiState.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Calling it as ReadFileBrowserUiState() reads the UI state, so it only works from
 * composable code.
 */
internal object ReadFileBrowserUiState {
    @Composable
    operator fun invoke(): MutableState<FileBrowserLocalProviders.FileBrowserUiState> = FileBrowserLocalProviders.fileBrowserUiStateExtractor()
}
