/*
 * Removes the last character of the code held in the shared UI state and stores a copy with the
 * shorter code.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

internal class CodeEntryScreenLargeDropLastCharacter(
    private val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
) : () -> Unit {
    override fun invoke() {
        // On an empty code dropLast(1) returns empty, so extra presses change nothing; "AB1"
        // becomes "AB".
        val processed = uiState.value.currentEmailCode.dropLast(1)
        uiState.value = uiState.value.copy(currentEmailCode = processed)
    }
}
