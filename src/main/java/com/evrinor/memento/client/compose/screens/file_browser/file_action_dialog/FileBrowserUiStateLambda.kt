/*
 * Exposes a composable lambda that returns the file browser's mutable UI state by calling
 * FileBrowserLocalProviders.fileBrowserUiStateExtractor.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

internal val fileBrowserUiStateLambda: @Composable () -> MutableState<FileBrowserLocalProviders.FileBrowserUiState> =
    {
        FileBrowserLocalProviders.fileBrowserUiStateExtractor()
    }
