/*
 * Turns a per-item key function into an index-based one through itemsData.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

class ItemKeyFunction<T: Any> (
    val itemsData: List<T>,
    val key: (T) -> Any
): (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(itemsData[index])
    }

}
