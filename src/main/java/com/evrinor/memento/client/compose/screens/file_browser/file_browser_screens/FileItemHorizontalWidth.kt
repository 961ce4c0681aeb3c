/*
 * Keeps one shared, observable store of measured item widths for each storage id, used to find the
 * widest item or to drop one.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import com.evrinor.memento.common.model.files.MementoFileItem

// StorageID -> MementoFileItem -> Column Width
object FileItemHorizontalWidth {
    val scrollWidth: MutableState<MutableMap<String, MutableMap<MementoFileItem, Dp>>> = mutableStateOf(mutableMapOf<String, MutableMap<MementoFileItem, Dp>>())

    /**
     * Returns null for an unknown storage id or an empty map, otherwise the entry with the largest
     * width; for example, widths of 80dp and 120dp return the 120dp item.
     */
    fun getItemWithMaxWidth(storageId: String): Pair<MementoFileItem, Dp>? {
        if (scrollWidth.value[storageId]?.isEmpty() == true) {
            return null
        } else {
            scrollWidth.value[storageId]?.let { value ->
                value.maxBy {
                    it.value
                }?.let {
                    return it.key to it.value
                }
            }
        }
        return null
    }

    /**
     * Edits the inner map in place, so scrollWidth.value stays the same object, and an unknown
     * storage id does nothing.
     */
    fun removeItemFromMap(storageId: String, keyToRemove: MementoFileItem) {
        val map = scrollWidth.value[storageId]
        map?.remove(keyToRemove)
    }
}
