/*
 * Keyboard IME action handler that ignores its scope, runs sync, sets the flag saying a state
 * update is awaited, and then clears focus from the text field.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class SyncScreenLargeImeAction(
    private val sync: () -> Unit,
    private val focusManager: FocusManager,
    private val waitForStateUpdate: MutableState<Boolean>
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        sync()
        waitForStateUpdate.value = true
        focusManager.clearFocus()
    }
}
