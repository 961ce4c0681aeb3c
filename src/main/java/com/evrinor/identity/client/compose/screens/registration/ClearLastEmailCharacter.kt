/*
 * Deletes the e-mail's last character by storing a copy of the UI state with the shortened text.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

private class ClearLastEmailCharacter(
    private val uiStateDelegate: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
) : () -> Unit {
    override operator fun invoke() = run {
        // On an empty e-mail, dropLast(1) returns an empty string, so the call does not fail.
        val newEmail = uiStateDelegate.value.currentEmail.dropLast(1)
        uiStateDelegate.value = uiStateDelegate.value.copy(currentEmail = newEmail)
    }
}
