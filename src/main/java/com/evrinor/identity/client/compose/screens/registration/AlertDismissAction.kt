/*
 * Callback that, when run, dispatches HideAlertDialog through the given action handler. For a
 * CODE_EXPIRED failure it first replaces the shared UI state with its clearState result and
 * dispatches BackPressed.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import com.evrinor.common.client.ui.BackPressed
import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.HideAlertDialog
import com.evrinor.identity.client.common.statemachine.RegisterOrSyncFailure

internal class AlertDismissAction(
    private val failure: RegisterOrSyncFailure?,
    private val processAction: (Action) -> Unit,
    private val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>
) : () -> Unit {
    override fun invoke() {
        // A null failure never matches here, so only HideAlertDialog is sent.
        if (failure == RegisterOrSyncFailure.CODE_EXPIRED) {
            uiState.value = uiState.value.clearState()
            processAction(BackPressed)
        }
        processAction(HideAlertDialog())
    }
}
