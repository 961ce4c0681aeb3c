/*
 * Callback that sets the showTos flag to true and touches no other state.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

internal class ShowTosDialog(
    private val showTos: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showTos.value = true
    }
}
