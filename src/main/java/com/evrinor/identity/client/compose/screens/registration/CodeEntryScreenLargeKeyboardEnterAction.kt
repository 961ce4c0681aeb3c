/*
 * Runs on a keyboard action. It calls enterApp, sets the shared waitForStateUpdate flag to true,
 * and then clears focus through focusManager, in that order.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class CodeEntryScreenLargeKeyboardEnterAction(
    private val enterApp: () -> Unit,
    private val focusManager: FocusManager,
    private val waitForStateUpdate: MutableState<Boolean>,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(keyboardActionScope: KeyboardActionScope) {
        enterApp()
        waitForStateUpdate.value = true
        focusManager.clearFocus()
    }
}
