package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

/**
 * Input filter that stores the typed value as the current e-mail.
 */
private class SanitizeEmailInput(
    private val uiStateDelegate: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
) : (String) -> Unit {
    // Newlines are stripped so the e-mail stays on a single line.
    override operator fun invoke(it: String) = if (it.contains('\n')) {
        it.filter { it != '\n' }
    } else {
        it
    }.let { newValue ->
        uiStateDelegate.value = uiStateDelegate.value.copy(
            currentEmail = newValue,
        )
    }
}
