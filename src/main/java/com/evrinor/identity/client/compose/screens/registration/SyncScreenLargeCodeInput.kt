/*
 * Text-change handler that removes newlines from the typed input, upper-cases the rest and stores
 * it as the current sync code.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

internal class SyncScreenLargeCodeInput(
    private val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>
) : (String) -> Unit {
    override fun invoke(input: String) {
        // For example, "ab\ncd" is stored as "ABCD"; input without a newline skips the filter.
        val processed = if (input.contains('\n')) {
            input.filter { it != '\n' }
        } else {
            input
        }
        uiState.value =
            uiState.value.copy(
                currentSyncCode = processed.uppercase()
            )
    }
}
