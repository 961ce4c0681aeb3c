package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

/**
 * Closes both legal dialogs, whichever is open.
 */
internal class CloseLegalDialogs(
    val showTos: MutableState<Boolean>,
    val showPP: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showTos.value = false
        showPP.value = false
    }

}
