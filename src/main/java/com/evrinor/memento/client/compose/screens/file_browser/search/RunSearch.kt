/*
 * Waits out the debounce delay, then sends one UserRequestedSearch built from the given filter
 * state and the search scope of the UI state. delay is a cancellable suspension, so cancelling the
 * calling coroutine during the wait means nothing is sent.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search

import com.evrinor.common.statemachine.Action
import com.evrinor.memento.client.common.statemachine.storage.MementoSearchFilters
import com.evrinor.memento.client.common.statemachine.storage.UserRequestedSearch
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders
import kotlinx.coroutines.delay

/**
 * Wait before a typed query is searched; the next keystroke cancels the search scope, so only the
 * query typed last within this time is sent.
 */
private const val SEARCH_DEBOUNCE_MILLIS = 300L

/**
 * Sends the query with the selected storages, years and categories. The searches run in the UI
 * state's search scope, so replacing that scope cancels them.
 */
suspend fun runSearch(
    processAction: (Action) -> Unit,
    filterState: FileBrowserLocalProviders.SearchFilterState,
    uiState: FileBrowserLocalProviders.SearchUiState
) {
    // Cancellation during this wait throws CancellationException and ends the call before
    // processAction runs.
    delay(SEARCH_DEBOUNCE_MILLIS)
    // The query and filters are read after the delay, from the objects passed in, so they are the
    // values those objects hold at that moment.
    processAction(
        UserRequestedSearch(
            filterState.query,
            MementoSearchFilters(
                selectedStorageIds = filterState.selectedStorages,
                yearRange = filterState.yearRange,
                fileCategories = filterState.selectedFileCategories
            ),
            uiState.searchCoroutineScope
        )
    )
}
