/*
 * A callable object that sets the shared showCodeInsteadOfQr state to false, recomposing its
 * readers.
 */
package com.evrinor.identity.client.compose.screens.add_device

import androidx.compose.runtime.MutableState

internal class HideCodeAction(
    private val showCodeInsteadOfQr: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCodeInsteadOfQr.value = false
    }
}
