/*
 * Exposes the shared file browser UI state to the dialog's file list through
 * fileBrowserUiStateExtractor. It is callable only during composition, and it returns the same
 * MutableState that other file browser screens read.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

object MoveOrCopyActionDialogFileListFileBrowserUiState : @Composable () -> MutableState<FileBrowserLocalProviders.FileBrowserUiState> {
    @Composable
    override fun invoke(): MutableState<FileBrowserLocalProviders.FileBrowserUiState> = FileBrowserLocalProviders.fileBrowserUiStateExtractor()
}
