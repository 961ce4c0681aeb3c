/*
 * Callback that replaces the shared UI state with its clearState result and then dispatches
 * BackPressed, so the state is reset before the action is sent.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import com.evrinor.common.client.ui.BackPressed
import com.evrinor.common.statemachine.Action

internal class ClearStateAndGoBack(
    private val processAction: (Action) -> Unit,
    private val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>
) : () -> Unit {
    override fun invoke() {
        uiState.value = uiState.value.clearState()
        processAction(BackPressed)
    }
}
