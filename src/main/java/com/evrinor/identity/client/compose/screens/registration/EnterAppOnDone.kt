/*
 * Keyboard-action callback that ignores the KeyboardActionScope it receives and calls the given
 * enterApp function.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.foundation.text.KeyboardActionScope

internal class EnterAppOnDone(
    private val enterApp: () -> Unit
) : (KeyboardActionScope) -> Unit {
    override fun invoke(actionScope: KeyboardActionScope) {
        enterApp()
    }
}
