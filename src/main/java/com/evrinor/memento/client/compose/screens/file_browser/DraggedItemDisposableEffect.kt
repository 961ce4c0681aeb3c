/*
 * Clears the dragged item's location when the effect is disposed, writing a copy of the shared
 * file browser UI state whose draggedItemLocation is null and whose other fields are kept.
 */
package com.evrinor.memento.client.compose.screens.file_browser

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

// Reset the "drag-the-item" state on disposal.
internal class DraggedItemDisposableEffect(
    private val fileBrowserUiStateDelegate: MutableState<FileBrowserLocalProviders.FileBrowserUiState>
) : DisposableEffectResult {
    override fun dispose() {
        // A fresh copy is assigned rather than a field being changed, so the MutableState sees a
        // new value and readers of it recompose.
        fileBrowserUiStateDelegate.value = fileBrowserUiStateDelegate.value.copy(
            draggedItemLocation = null
        )
    }
}
