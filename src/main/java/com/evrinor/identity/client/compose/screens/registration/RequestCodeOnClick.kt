package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.RequestConnectorCode

/**
 * Button handler that requests a connector code for the trimmed current email.
 */
internal class RequestCodeOnClick(
    private val processAction: (Action) -> Unit,
    val waitForStateUpdate: MutableState<Boolean>,
    private val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
) : () -> Unit {
    override fun invoke() {
        // The wait flag is raised before the action is dispatched.
        waitForStateUpdate.value = true
        processAction(RequestConnectorCode(uiState.value.currentEmail.trim()))
    }

}
