/*
 * Key handler that calls register on an Enter key-down and returns true, which reports the event
 * as consumed. Any other key, and the Enter key-up, returns false.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class RegisterOnEnterKey(
    private val register: () -> Unit,
) : (KeyEvent) -> Boolean {
    override operator fun invoke(it: KeyEvent): Boolean =
        if (it.key == Key.Enter && it.type == KeyEventType.KeyDown) {
            // The let block ignores register's Unit result and returns true.
            register().let { true }
        } else {
            false
        }
}
