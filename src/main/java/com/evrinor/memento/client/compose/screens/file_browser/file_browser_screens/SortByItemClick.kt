/*
 * Click handler for one sort menu entry, usable wherever a () -> Unit is expected: it closes the
 * menu, marks this entry selected, then reports it.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.MutableState
import com.evrinor.memento.client.common.statemachine.storage.SortBy

class SortByItemClick(private val selectedSort: MutableState<SortBy>,
                      private val sort: SortBy,
                      private val sortBy: (SortBy) -> Unit,
                      private val isExpanded: MutableState<Boolean>): () -> Unit {
    override fun invoke() {
        isExpanded.value = false
        selectedSort.value = sort
        sortBy(selectedSort.value)
    }

}
