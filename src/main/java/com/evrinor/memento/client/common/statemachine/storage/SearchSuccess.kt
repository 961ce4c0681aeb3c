/*
 * Records a finished search as a FileStorageAction: the search term, the storage that answered,
 * whether that storage is local, and the matching items.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFileItem
import kotlinx.serialization.Serializable

@Serializable
data class SearchSuccess(
    val originalSearchTerm: String,
    val storageId: String,
    val results: List<MementoFileItem>,
    val isLocalStorage: Boolean,
) : FileStorageAction() {
    /**
     * Omits the results list, so the text does not grow with the number of items found.
     */
    override fun toString(): String {
        return "Original search term $originalSearchTerm, storage id $storageId, is local storage $isLocalStorage"
    }
}
