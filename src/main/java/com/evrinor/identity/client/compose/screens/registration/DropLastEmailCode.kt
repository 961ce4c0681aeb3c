/*
 * Callback that removes the last character of the email code in the shared UI state, so "AB1"
 * becomes "AB" and an empty code stays empty.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

internal class DropLastEmailCode(
    private val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>
) : () -> Unit {
    override fun invoke() {
        uiState.value =
            uiState.value.copy(currentEmailCode = uiState.value.currentEmailCode.dropLast(1))
    }
}
