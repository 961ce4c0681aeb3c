/*
 * Backspace-style handler that removes the last character of the current sync code and writes the
 * copied state back.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

internal class SyncScreenLargeDropLastCodeCharacter(
    private val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>
) : () -> Unit {
    override fun invoke() {
        // On an empty code dropLast(1) returns an empty string rather than throwing.
        val processed = uiState.value.currentSyncCode.dropLast(1)
        uiState.value = uiState.value.copy(currentSyncCode = processed)
    }
}
