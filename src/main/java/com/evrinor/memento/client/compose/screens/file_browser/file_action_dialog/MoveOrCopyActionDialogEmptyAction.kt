/*
 * A no-argument callback that does nothing when invoked.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

object MoveOrCopyActionDialogEmptyAction : () -> Unit {
    override fun invoke() {
        //Do nothing
    }
}
