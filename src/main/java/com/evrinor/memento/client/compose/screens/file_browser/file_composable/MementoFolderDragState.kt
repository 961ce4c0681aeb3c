/*
 * Gives folder items a composable shortcut to the browser's drag state, using the same extractor
 * as MementoFileDragState and returning the mutable state it supplies.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_composable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

internal object MementoFolderDragState {

    @Composable
    operator fun invoke(): MutableState<FileBrowserLocalProviders.DragState> {
        return FileBrowserLocalProviders.fileBrowserDragStateExtractor()
    }

}
