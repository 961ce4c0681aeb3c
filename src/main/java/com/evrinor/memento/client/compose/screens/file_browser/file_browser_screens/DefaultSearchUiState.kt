/*
 * Factory for the search UI state holder, wrapping a default SearchUiState in mutable Compose
 * state.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders.SearchUiState

/**
 * Returns a new SearchUiState holder on every call, starting from the default search values.
 */
internal object DefaultSearchUiState : Function0<MutableState<SearchUiState>> {
  /**
   * As a Function0, the object serves as a no-argument state factory.
   */
  override fun invoke(): MutableState<SearchUiState> =     mutableStateOf(SearchUiState())
}
