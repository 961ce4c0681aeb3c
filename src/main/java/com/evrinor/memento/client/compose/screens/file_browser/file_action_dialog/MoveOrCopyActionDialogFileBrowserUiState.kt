/*
 * Gives the dialog access to the shared file browser UI state by calling
 * fileBrowserUiStateExtractor. Because invoke is composable, it can only run during composition,
 * and writes to the returned MutableState reach every reader of that state.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

object MoveOrCopyActionDialogFileBrowserUiState : @Composable () -> MutableState<FileBrowserLocalProviders.FileBrowserUiState> {
    @Composable
    override fun invoke(): MutableState<FileBrowserLocalProviders.FileBrowserUiState> = FileBrowserLocalProviders.fileBrowserUiStateExtractor()
}
