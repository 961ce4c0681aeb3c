/*
 * Acts as a no-argument callback that flips one file category in the shared search filter state,
 * replacing the whole state value so composables that read it recompose.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search.filters

import androidx.compose.runtime.MutableState

import com.evrinor.memento.client.common.statemachine.storage.FileCategory
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

internal class FilterByFileCategoryToggle(private val fileCategory: FileCategory, private val searchFilterState: MutableState<FileBrowserLocalProviders.SearchFilterState>) : Function0<Unit> {
    override fun invoke() {
        // Assigning a new value, rather than changing the old one in place, is what makes the
        // MutableState notify its readers.
        searchFilterState.value =
                    searchFilterState.value.toggleFileCategory(fileCategory)
    }
}
