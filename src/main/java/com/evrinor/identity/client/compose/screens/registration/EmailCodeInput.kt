/*
 * Text-change callback that stores the input as the email code in the shared UI state, with
 * newlines removed and letters uppercased.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

internal class EmailCodeInput(
    private val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>
) : (String) -> Unit {
    override fun invoke(input: String) {
        // For example, "ab\n1" becomes "AB1".
        val processed = if (input.contains('\n')) {
            input.filter { it != '\n' }
        } else {
            input
        }
        uiState.value =
            uiState.value.copy(currentEmailCode = processed.uppercase())
    }
}
