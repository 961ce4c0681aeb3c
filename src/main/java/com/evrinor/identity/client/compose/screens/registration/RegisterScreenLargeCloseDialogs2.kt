/*
 * Callback that closes both dialogs at once by setting the showTos and showPP states it was given
 * to false.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

class RegisterScreenLargeCloseDialogs2(val showTos: MutableState<Boolean>, val showPP: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Both flags are cleared on each call, so whichever dialog is open closes.
        showTos.value = false
        showPP.value = false
    }
}
