/*
 * Adapts a Boolean change callback, such as a checkbox's, to the same file category flip, writing
 * the result back into the shared search filter state.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search.filters

import androidx.compose.runtime.MutableState

import com.evrinor.memento.client.common.statemachine.storage.FileCategory
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

internal class FilterByFileCategoryToggleChanged (private val fileCategory: FileCategory, private val searchFilterState: MutableState<FileBrowserLocalProviders.SearchFilterState>) : Function1<Boolean, Unit> {
    override fun invoke(newState: Boolean) {
        // newState is never read, so the outcome depends only on the current filter state and what
        // toggleFileCategory returns for it.
        searchFilterState.value =
            searchFilterState.value.toggleFileCategory(fileCategory)
    }
}
