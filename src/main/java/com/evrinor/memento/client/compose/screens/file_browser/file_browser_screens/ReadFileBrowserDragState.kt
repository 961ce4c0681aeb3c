/*
 * Gives the drag state lookup a composable invoke. FileItemList uses it inside
 * rememberProvidedState to get the shared MutableState of FileBrowserLocalProviders.DragState.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Calling it as ReadFileBrowserDragState() reads the drag state, so it only works from
 * composable code.
 */
internal object ReadFileBrowserDragState {
    @Composable
    operator fun invoke(): MutableState<FileBrowserLocalProviders.DragState> = FileBrowserLocalProviders.fileBrowserDragStateExtractor()
}
