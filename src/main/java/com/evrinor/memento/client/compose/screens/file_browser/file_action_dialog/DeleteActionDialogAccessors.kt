/*
 * Thin read and write helpers over Compose MutableState values. Each write replaces the state's
 * value, so every composable reading that state recomposes.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.runtime.MutableState
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

// Read and write accessors for the Compose state delegates used by the delete action dialog:
// the permanent-delete flag, the action label, the measured box height and the UI state.

internal fun MutableState<Boolean>.readPermanentlyDelete(): Boolean = value

internal fun MutableState<Boolean>.writePermanentlyDelete(permanentlyDelete: Boolean) {
    value = permanentlyDelete
}

internal fun MutableState<String>.writeActionText(actionText: String) {
    value = actionText
}

internal fun MutableState<Int>.writeBoxHeight(boxHeight: Int) {
    value = boxHeight
}

internal fun MutableState<FileBrowserLocalProviders.FileBrowserUiState>.readFileBrowserUiState(): FileBrowserLocalProviders.FileBrowserUiState = value

/**
 * Writing replaces the whole FileBrowserUiState at once, so a caller that changes one field passes
 * a copy of the current value.
 */
internal fun MutableState<FileBrowserLocalProviders.FileBrowserUiState>.writeFileBrowserUiState(
    fileBrowserUiState: FileBrowserLocalProviders.FileBrowserUiState
) {
    value = fileBrowserUiState
}
