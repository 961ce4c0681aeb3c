/*
 * Turns edits to the end-year field into updates of the shared search filter state, changing only
 * the second half of the year range and keeping the start.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search.filters

import androidx.compose.runtime.MutableState

import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

internal class FilterByYearEndChanged (private val searchFilterState: MutableState<FileBrowserLocalProviders.SearchFilterState>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        if (text.isNotEmpty()) {
            // Text that doesn't parse as an Int or is longer than four characters leaves the state
            // as it was, so "abc" and "20245" are dropped while "-1" passes.
            if (text.toIntOrNull() == null || text.length > 4) {
                // Ignore if the text is not a valid number
                return
            }
            searchFilterState.value =
                         searchFilterState.value.copy(yearRange = searchFilterState.value.yearRange.first to text.toInt())
        } else {
            // An empty field clears the end bound, so a range of (2000, 2020) becomes (2000,
            // null).
            searchFilterState.value = searchFilterState.value.copy(
                yearRange = searchFilterState.value.yearRange.first to null
            )
        }
    }
}
