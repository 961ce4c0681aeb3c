/*
 * A callable object that sets the shared showCodeInsteadOfQr state to true, recomposing its
 * readers.
 */
package com.evrinor.identity.client.compose.screens.add_device

import androidx.compose.runtime.MutableState

internal class ShowCodeAction(
    private val showCodeInsteadOfQr: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCodeInsteadOfQr.value = true
    }

}
