/*
 * Handles the year filter's apply action: it collapses the expanded panel, then sends a
 * filter-search request built from the chosen year range to the action processor.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search.filters

import androidx.compose.runtime.MutableState

import com.evrinor.common.statemachine.Action
import com.evrinor.memento.client.common.statemachine.storage.MementoSearchFilters
import com.evrinor.memento.client.common.statemachine.storage.UserRequestedFilterSearchResults
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

internal class FilterByYearApplyClicked(
    private val processAction : (Action) -> Unit,
    private val isExpanded : MutableState<Boolean>,
    private val searchFilterState: MutableState<FileBrowserLocalProviders.SearchFilterState>
) : Function0<Unit> {
    override fun invoke() {
        // Collapsing before sending means the panel is already closed even if processAction
        // throws.
        isExpanded.value = false
        // Only the year range goes into this request; storage and category selections held in the
        // state are not passed along here.
        val filters = MementoSearchFilters(yearRange = searchFilterState.value.yearRange)
        processAction(UserRequestedFilterSearchResults(filters))
    }
}
