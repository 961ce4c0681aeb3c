/*
 * Key handler that calls enterApp when Enter is pressed and reports the event as consumed.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class CodeEntryScreenLargeEnterKeyHandler(
    private val enterApp: () -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Only KeyDown triggers, so Enter's release does not call enterApp a second time; other
        // keys and the release return false and are left for other handlers.
        if (keyEvent.key == Key.Enter && keyEvent.type == KeyEventType.KeyDown) {
            enterApp()
            return true
        } else {
            return false
        }
    }
}
