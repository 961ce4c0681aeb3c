/*
 * Scrolls the storage list to the item after the focused storage view, capped at the number of
 * available storages.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

private class ScrollToFocusedStorage(
    private val scrollState: LazyListState,
    private val availableStorageCount: Int,
    private val fileBrowserUiState: MutableState<FileBrowserLocalProviders.FileBrowserUiState>
) {
    suspend operator fun invoke() {
        // Example: focused view 2 with 5 storages scrolls to index 3, and focused view 5 is capped
        // to index 5.
        scrollState.scrollToItem(
            (fileBrowserUiState.value.focusedStorageView + 1).coerceAtMost(
                availableStorageCount
            )
        )
    }
}
