package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

/**
 * Text change callback that stores the entered code in uppercase.
 */
internal class CodeEntryScreenLargeEmailCodeInput(
    private val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        // An input consisting of a lone newline is reduced to an empty code
        val processed =
            if (input.contentEquals("\n")) {
                input.filter { it != '\n' }
            } else {
                input
            }
        // Uppercasing means "ab12" is stored as "AB12" whatever the keyboard casing.
        uiState.value = uiState.value.copy(currentEmailCode = processed.uppercase())
    }
}
