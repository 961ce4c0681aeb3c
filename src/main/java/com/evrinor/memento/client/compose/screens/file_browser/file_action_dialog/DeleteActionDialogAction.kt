/*
 * A no-argument function object whose invoke body is empty, so calling it does nothing.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

internal object DeleteActionDialogAction : () -> Unit {
    override fun invoke() {
    }
}
