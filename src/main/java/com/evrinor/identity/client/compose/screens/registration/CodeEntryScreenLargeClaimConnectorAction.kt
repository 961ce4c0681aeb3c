/*
 * Sends a ClaimConnectorCode action built from the code typed so far, which it reads from the
 * shared UI state, together with DeviceType.bestGuessDeviceIdentifier.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.ClaimConnectorCode

internal class CodeEntryScreenLargeClaimConnectorAction(
    private val processAction: (Action) -> Unit,
    private val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
) : () -> Unit {
    override fun invoke() {
        // The code is trimmed only in the action, so " AB12 " is sent as "AB12" while the UI state
        // keeps the untrimmed text.
        processAction(
            ClaimConnectorCode(
                uiState.value.currentEmailCode.trim(),
                DeviceType.bestGuessDeviceIdentifier,
            ),
        )
    }
}
