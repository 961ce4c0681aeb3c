/*
 * Handles each text change of the search field by saving the query into the shared filter state,
 * notifying the caller, and opening the drop-down for any non-empty query.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search

import androidx.compose.runtime.MutableState

import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

private class SearchQueryChangeHandler(
    private val onValueChange: () -> Unit,
    private val showSearchDropDown: () -> Unit,
    private val searchFilterState: MutableState<FileBrowserLocalProviders.SearchFilterState>
) : (String) -> Unit {
    override fun invoke(query: String) {
        searchFilterState.value = searchFilterState.value.copy(
            query = query
        )
        // This runs after the write, so the callback already sees the new query. An empty query
        // never hides the drop-down here.
        onValueChange()
        if (query.isNotEmpty()) {
            showSearchDropDown()
        }
    }
}
