/*
 * Handles a back press on the code entry screen. It resets the shared UI state with clearState,
 * then sends BackPressed to the action processor.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import com.evrinor.common.client.ui.BackPressed
import com.evrinor.common.statemachine.Action

internal class CodeEntryScreenLargeBackPressedAction(
    private val processAction: (Action) -> Unit,
    private val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
) : () -> Unit {
    override fun invoke() {
        uiState.value = uiState.value.clearState()
        processAction(BackPressed)
    }
}
