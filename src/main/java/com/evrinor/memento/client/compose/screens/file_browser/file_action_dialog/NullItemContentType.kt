/*
 * A content-type function that returns null for every item it receives.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

object NullItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
