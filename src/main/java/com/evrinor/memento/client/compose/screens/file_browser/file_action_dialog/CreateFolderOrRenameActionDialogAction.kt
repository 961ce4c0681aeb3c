/*
 * A no-argument function object whose invoke body is empty.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

internal object CreateFolderOrRenameActionDialogAction : () -> Unit {
    override fun invoke() {
    }
}
