/*
 * Handles a storage checkbox change by adding the storage ID to, or removing it from, the selected
 * storages in the search filter state and storing a copied state.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search.filters

import androidx.compose.runtime.MutableState

import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders

internal class FilterByStorageToggled(private val searchFilterState: MutableState<FileBrowserLocalProviders.SearchFilterState>) : Function2<String, Boolean, Unit> {
    override fun invoke(storageId: String, isChecked: Boolean) {
        // Both branches build from this one read, so the new collection is derived from the value
        // seen at the start of the call.
        val oldSelectedStorages = searchFilterState.value.selectedStorages
        // plus and minus return new collections, so the copy carries a fresh value; removing an ID
        // that is not present leaves the contents unchanged.
        if (isChecked) {
            searchFilterState.value = searchFilterState.value.copy(
                selectedStorages = oldSelectedStorages.plus(storageId)
            )
        } else {
            searchFilterState.value = searchFilterState.value.copy(
                selectedStorages = oldSelectedStorages.minus(storageId)
            )
        }

    }
}
