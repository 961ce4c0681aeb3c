/*
 * Supplies a content type for each list index: it reads items at that index, then always returns
 * null.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

class MoveOrCopyActionDialogContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(it: Int): Any? {
        items[it]
        return null
    }
}
