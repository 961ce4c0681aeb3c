/*
 * Callback that sets both showTos and showPP to false, whatever their current values.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

internal class CloseLegalDialogs(
    private val showTos: MutableState<Boolean>,
    private val showPP: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showTos.value = false
        showPP.value = false
    }
}
