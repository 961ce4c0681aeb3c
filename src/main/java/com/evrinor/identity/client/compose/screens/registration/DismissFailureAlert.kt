/*
 * Callback that always dispatches HideAlertDialog last. When the failure is CODE_EXPIRED, it first
 * replaces the shared UI state with its clearState result and dispatches BackPressed.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import com.evrinor.common.client.ui.BackPressed
import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.HideAlertDialog
import com.evrinor.identity.client.common.statemachine.RegisterOrSyncFailure

internal class DismissFailureAlert(
    private val failure: RegisterOrSyncFailure,
    private val processAction: (Action) -> Unit,
    private val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>
) : () -> Unit {
    override fun invoke() {
        if (failure == RegisterOrSyncFailure.CODE_EXPIRED) {
            // The cleared state is written before BackPressed is dispatched.
            uiState.value =
                uiState.value.clearState()
            processAction(BackPressed)
        }
        processAction(HideAlertDialog())
    }
}
