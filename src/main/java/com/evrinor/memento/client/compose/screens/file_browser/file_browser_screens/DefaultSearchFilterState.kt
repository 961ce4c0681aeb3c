/*
 * Factory for the search filter state holder, wrapping a default SearchFilterState in mutable
 * Compose state.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders.SearchFilterState

/**
 * Returns a new SearchFilterState holder on every call, starting from the default filter values.
 */
internal object DefaultSearchFilterState : Function0<MutableState<SearchFilterState>> {
  /**
   * As a Function0, the object serves as a no-argument state factory.
   */
  override fun invoke(): MutableState<SearchFilterState> =     mutableStateOf(SearchFilterState())
}
