/*
 * Handler that turns on the loading indicator by copying the UI state with isLoading set to true.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

internal class SyncScreenLargeShowLoading(
    private val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>
) : () -> Unit {
    override fun invoke() {
        uiState.value =
            uiState.value.copy(
                isLoading = true,
            )
    }
}
