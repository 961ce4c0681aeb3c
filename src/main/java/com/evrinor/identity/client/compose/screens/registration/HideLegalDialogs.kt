/*
 * Callback that sets both showTos and showPP to false, the same steps CloseLegalDialogs takes.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

internal class HideLegalDialogs(
    private val showTos: MutableState<Boolean>,
    private val showPP: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showTos.value = false
        showPP.value = false
    }
}
