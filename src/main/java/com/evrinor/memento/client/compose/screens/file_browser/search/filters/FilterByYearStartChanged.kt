/*
 * Turns edits to the start-year field into updates of the shared search filter state, changing
 * only the first half of the year range and keeping the end.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search.filters

import androidx.compose.runtime.MutableState

import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

internal class FilterByYearStartChanged(private val searchFilterState: MutableState<FileBrowserLocalProviders.SearchFilterState>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        if (text.isNotEmpty()) {
            // Up to four characters that parse as an Int pass, so "1999" sets the start, while
            // "199x" or "12345" return with no change.
            if (text.toIntOrNull() == null || text.length > 4) {
                // Ignore if the text is not a valid number
                return
            }
            // If each keystroke triggers a call, the partial values 1, 19 and 199 are each stored
            // in turn before 1999.
            searchFilterState.value = searchFilterState.value.copy(
                yearRange = text.toInt() to searchFilterState.value.yearRange.second
            )
        } else {
            // Clearing the field sets the start to null, so (1999, 2020) becomes (null, 2020).
            searchFilterState.value = searchFilterState.value.copy(
                yearRange = null to searchFilterState.value.yearRange.second
            )
        }
    }
}
