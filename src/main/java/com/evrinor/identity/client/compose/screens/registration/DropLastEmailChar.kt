package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

/**
 * Removes the last character of the current email; an empty email stays empty.
 */
internal class DropLastEmailChar(
    val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
) : () -> Unit {
    override fun invoke() {
        // copy is called positionally, so its first parameter receives the shortened email.
        uiState.value = uiState.value.copy(
            uiState.value.currentEmail.dropLast(1)
        )
    }

}
