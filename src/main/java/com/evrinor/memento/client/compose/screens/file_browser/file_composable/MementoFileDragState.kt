/*
 * Gives file items a composable shortcut to the browser's shared drag state, returning whatever
 * mutable state fileBrowserDragStateExtractor supplies for the current composition.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_composable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

internal object MementoFileDragState {
    @Composable
    operator fun invoke(): MutableState<FileBrowserLocalProviders.DragState> {
        return FileBrowserLocalProviders.fileBrowserDragStateExtractor()
    }
}
