/*
 * Callback that wraps the email code held in the shared UI state in a ClaimConnectorCode action
 * and passes it to the given handler.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.ClaimConnectorCode

internal class ClaimEmailCode(
    private val processAction: (Action) -> Unit,
    private val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>
) : () -> Unit {
    override fun invoke() {
        processAction(
            ClaimConnectorCode(
                uiState.value.currentEmailCode.trim(),
                DeviceType.bestGuessDeviceIdentifier
            )
        )
    }
}
