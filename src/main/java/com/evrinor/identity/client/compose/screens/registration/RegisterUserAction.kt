/*
 * Starts registration: it logs the click, sets the wait-for-state-update flag, then dispatches a
 * connector-code request with the current e-mail.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import com.evrinor.common.client.compose.util.composeLogger
import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.RequestConnectorCode

private class RegisterUserAction(
    private val processAction: (Action) -> Unit,
    private val waitForStateUpdateDelegate: MutableState<Boolean>,
    private val uiStateDelegate: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
) : () -> Unit {
    override operator fun invoke() = run {
        composeLogger.debug("REGISTER USER CLICKED")
        waitForStateUpdateDelegate.value = true
        processAction(RequestConnectorCode(uiStateDelegate.value.currentEmail.trim()))
    }
}
