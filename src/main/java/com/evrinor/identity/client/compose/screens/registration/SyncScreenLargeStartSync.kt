/*
 * Sync-button handler that first shows loading and sets the flag saying a state update is awaited,
 * then sends the state machine an action holding the normalized sync code and a best-guess device
 * identifier.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import com.evrinor.common.client.compose.util.composeLogger
import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.NewDeviceSideStartExchangeByAddingDeviceCredentials

internal class SyncScreenLargeStartSync(
    private val processAction: (Action) -> Unit,
    private val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
    private val waitForStateUpdate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {

        composeLogger.debug("SYNC USER CLICKED LARGE")
        uiState.value =
            uiState.value.copy(
                isLoading = true
            )
        // Set before the action is sent, so the flag is already true when processAction runs.
        waitForStateUpdate.value = true

        // Trimmed and upper-cased again here, so a stored " ab12 " is sent as "AB12".
        val code = uiState.value.currentSyncCode.trim().uppercase()
        processAction(
            NewDeviceSideStartExchangeByAddingDeviceCredentials(
                code,
                DeviceType.bestGuessDeviceIdentifier
            )
        )
    }
}
