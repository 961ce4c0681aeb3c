/*
 * Computes a list item's key by passing the index and the item at that index to key.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

class MoveOrCopyActionDialogItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(it: Int): Any = key(it, items[it])
}
