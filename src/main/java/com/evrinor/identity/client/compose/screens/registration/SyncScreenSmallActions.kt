/*
 * Handlers for the small sync layout. They edit the shared uiState, and when a code is sent they
 * set isLoading and post the exchange action through processAction.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.NewDeviceSideStartExchangeByAddingDeviceCredentials
import com.evrinor.identity.client.compose.QrCodeScanner
import com.evrinor.utils.PlatformInformation

/**
 * Shift and Backspace empty the whole sync code at once.
 */
internal fun clearCodeField(uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>) {
    // Only the sync code is cleared; the other fields keep their values.
    uiState.value = uiState.value.copy(currentSyncCode = "")
}

/**
 * A code came from the scanner: the camera is no longer needed.
 */
internal suspend fun syncScreenSmallScannerCoroutine(scanner: QrCodeScanner) {
    scanner.closeCamera()
}

/**
 * Keyboard Done: hides the keyboard and sends the code, unless a request is already on its way.
 */
internal fun syncScreenSmallDoneAction(
    processAction: (Action) -> Unit,
    focusManager: FocusManager,
    uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
    waitForStateUpdate: Boolean
) {
    // Focus is cleared even when the send is skipped.
    focusManager.clearFocus()
    // The lock is passed as a plain Boolean, so this is the value the caller read, not a live
    // state.
    if (!waitForStateUpdate) {
        startSyncWithTypedCode(processAction, uiState)
    }
}

/**
 * The sync button sends the typed code when the code field is on screen (asked for, or always
 * where there is no camera).
 */
internal fun syncScreenSmallSyncClick(
    showCodeField: Boolean,
    uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
    processAction: (Action) -> Unit
) {
    // Without a camera the field is always shown, so showCodeField is not consulted there.
    if (showCodeField || !PlatformInformation.hasCamera()) {
        startSyncWithTypedCode(processAction, uiState)
    }
}

/**
 * Exchange point codes are upper case, so the typed code is trimmed and upper-cased before it is
 * sent; the loading overlay shows until the state machine answers.
 */
private fun startSyncWithTypedCode(
    processAction: (Action) -> Unit,
    uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>
) {
    // Loading is set first, so the overlay is already on when the action is processed.
    uiState.value = uiState.value.copy(isLoading = true)
    // Example: a typed " ab12 " is sent as "AB12".
    processAction(
        NewDeviceSideStartExchangeByAddingDeviceCredentials(
            uiState.value.currentSyncCode.trim().uppercase(),
            DeviceType.bestGuessDeviceIdentifier
        )
    )
}
