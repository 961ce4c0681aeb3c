package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

// Read and write accessors for the Compose state delegates used by the
// move-or-copy action dialog: the file list, the dialog itself, the folder view,
// the storage dropdown and the folder chevron.
private fun readFileListUiState(
    state: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
): FileBrowserLocalProviders.FileBrowserUiState {
   return  state.value
}
private fun writeFileListUiState(
    state: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
    value: FileBrowserLocalProviders.FileBrowserUiState,
) {
    // Assigning to a MutableState value makes Compose recompose the readers of this state, so the
    // whole UI state object is replaced rather than changed in place.
    state.value = value
}

private fun readLazyColumnWidth(
    state: MutableState<Dp>,
): Float {
    // Returns the width as a plain Float in dp units, not pixels. For example, 240.dp reads back
    // as 240f, so callers must not pass it to pixel-based APIs.
    return state.value.value
}

private fun writeLazyColumnWidth(
    state: MutableState<Dp>,
    value: Float,
) {
    // Treats the Float as dp, the inverse of readLazyColumnWidth. A round trip keeps the value
    // unchanged: 240f becomes 240.dp.
    state.value = value.dp
}

private fun readDialogUiState(
    state: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
): FileBrowserLocalProviders.FileBrowserUiState {
    return  state.value
}

private fun writeDialogUiState(
    state: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
    value: FileBrowserLocalProviders.FileBrowserUiState,
) {
    state.value = value
}

private fun readShowDropdown(
    state: MutableState<Boolean>,
): Boolean {
    return  state.value
}

/**
 * Internal, unlike the private accessors, so other files in this module can open or close the
 * dropdown.
 */
internal fun writeShowDropdown(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun readSelectedStorageId(
    state: MutableState<String>,
): String {
    return state.value
}

internal fun writeSelectedStorageId(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun readFolderUiState(
    state: MutableState<FileBrowserLocalProviders.FileBrowserUiState>
) : FileBrowserLocalProviders.FileBrowserUiState {
    return state.value
}

private fun writeFolderUiState(
    state: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
    value: FileBrowserLocalProviders.FileBrowserUiState,
) {
    state.value = value
}

private fun readShowFolderChevron(
    state: MutableState<Boolean>,
): Boolean {
    return state.value
}
