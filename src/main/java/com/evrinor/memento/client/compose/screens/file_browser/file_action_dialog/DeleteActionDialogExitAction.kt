/*
 * Wraps an onExit callback so it can be passed as a no-argument function object.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

internal class DeleteActionDialogExitAction(private val onExit: () -> Unit) : () -> Unit {
    override fun invoke() {
        onExit()
    }
}
