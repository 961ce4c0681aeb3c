/*
 * Factory for the file browser UI state holder: every call wraps a default FileBrowserUiState in
 * mutable Compose state.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders.FileBrowserUiState

/**
 * Produces a new FileBrowserUiState holder per call; state is not shared across invocations unless
 * the caller keeps it.
 */
internal object DefaultFileBrowserUiState : Function0<MutableState<FileBrowserUiState>> {
  /**
   * Readers recompose when the value is replaced, as the copy-and-assign updates in
   * FileBrowserDialogs do.
   */
  override fun invoke(): MutableState<FileBrowserUiState> =     mutableStateOf(FileBrowserUiState())
}
