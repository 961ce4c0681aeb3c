/*
 * Compose screen for the device that adds a new one. On first composition it asks the state
 * machine for an exchange point. It then reads the code, or a failure, back from IdentityState.
 * Both values go to a small or a large layout, chosen from the space available.
 */
package com.evrinor.identity.client.compose.screens.add_device

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.smallOrLarge
import com.evrinor.identity.client.common.statemachine.AdderSideStartAddingDeviceUsingExchangePoint
import com.evrinor.identity.client.common.statemachine.AddingDeviceFailure
import com.evrinor.identity.client.common.statemachine.HideAlertDialog
import com.evrinor.identity.client.common.statemachine.IdentityState

/**
 * Add-device popup on the adder side: shows the exchange point code (as QR or text) once the
 * state machine has created it.
 */
@Composable
fun AdderAddDeviceScreen(state: State<IdentityState>) {
    val processAction = communicator()

    // The exchange point is requested once, when the popup opens. A leftover alert (a failed
    // exchange ends with one) is cleared first, so it is not taken for a failure of this attempt.
    LaunchedEffect(Unit) {
        processAction(HideAlertDialog())
        processAction(AdderSideStartAddingDeviceUsingExchangePoint)
    }

    val identityState = state.value
    // Null while addingDeviceState or its exchange point code is missing.
    val exchangeCode = identityState.addingDeviceState?.exchangePointCode
    // A failed exchange clears addingDeviceState and leaves only the alert, which then stands for
    // the failure.
    val exchangeCodeFailed = identityState.addingDeviceState?.failure
        ?: identityState.errorAlert?.let { AddingDeviceFailure.COULDNT_GET_CODE }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // smallOrLarge picks a layout from the BoxWithConstraints scope, and both layouts receive
        // the same code and failure values.
        smallOrLarge(
            small = { AdderAddDeviceScreenSmall(exchangeCode, exchangeCodeFailed) },
            large = { AdderAddDeviceScreenLarge(exchangeCode, exchangeCodeFailed) }
        )
    }
}
