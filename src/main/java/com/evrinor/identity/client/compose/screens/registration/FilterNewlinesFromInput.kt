/*
 * Stores new text input with every '\n' removed, so "ab\ncd" becomes "abcd". Text without '\n' is
 * stored unchanged, and '\r' characters are kept.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

internal class FilterNewlinesFromInput(
    val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        val processedInput = if (newValue.contains("\n")){
            newValue.filter { it != '\n' }
        } else {
            newValue
        }
        uiState.value = uiState.value.copy(processedInput)
    }

}
