/*
 * Wide-window sync screen. A code typed into the field, or read by the QR scanner, is sent to the
 * state machine as NewDeviceSideStartExchangeByAddingDeviceCredentials with the best-guess device
 * type. Local input and flags live in uiState, while running operations and error alerts come from
 * IdentityState. waitForStateUpdate disables input until no identity operation runs, and isLoading
 * draws a loading overlay. An error alert clears the local state and shows a dialog, and
 * dismissing it goes back to the state machine.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.shared.DialogBackground
import com.evrinor.common.client.compose.shared.EvriNorAlertDialogComposable
import com.evrinor.common.client.compose.util.onShiftAndBackspacePressed
import com.evrinor.common.client.ui.EvriNorDrawables
import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.identity.client.common.statemachine.IdentityState
import com.evrinor.identity.client.common.statemachine.NewDeviceSideStartExchangeByAddingDeviceCredentials
import com.evrinor.identity.client.compose.QrCodeScanner
import com.evrinor.identity.common.localization.IdentityStrings
import com.evrinor.utils.PlatformInformation

import kotlinx.coroutines.launch

/**
 * Sync screen for wide windows: the new device types (or scans) the code shown on a device that
 * is already registered.
 */
@Composable
internal fun SyncScreenLarge(state: State<IdentityState>, appName: String, isKeyboardShowing: Boolean) {
    // This state has the same shape as on the other registration screens; here currentSyncCode,
    // showQrScanner and isLoading are used.
    val uiState = registerUiStateExtractor()
    // Passed to startSync and to the Done handler; it is reset below once no identity operation
    // runs.
    val waitForStateUpdate = remember { mutableStateOf(false) }
    val processAction = communicator()
    val focusManager = LocalFocusManager.current
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    // One scanner per screen instance, remembered so that the callback registration below always
    // targets the same camera object.
    val scanner = remember { mutableStateOf(QrCodeScanner()) }
    // The last scanned code that started an exchange; repeated reports of that same code are
    // ignored.
    val lastQrCode = remember { mutableStateOf("") }
    val strings = IdentityStrings.registerOrAddDeviceScreenStrings

    // Runs on every composition; the lock drops as soon as the state shows no running operation.
    if (state.value.operations.runningOperations().isEmpty()) {
        waitForStateUpdate.value = false
    }

    // Keyed on processAction, so it is rebuilt only when the communicator changes; uiState and
    // waitForStateUpdate are the same remembered objects.
    val startSync = remember(processAction) { SyncScreenLargeStartSync(processAction, uiState, waitForStateUpdate) }
    // Enter may arrive both as a key event and as the keyboard's Done action; only the first one
    // sends the code.
    val sync: () -> Unit = {
        if (!waitForStateUpdate.value) {
            startSync()
        }
    }

    // As on the small layout, a scanned code starts the exchange once, and the camera is closed.
    scanner.value.provideCapturedQrCodeCallback {
        // Closing the camera is a suspend call, so it is launched in the screen's scope rather
        // than run inside the callback; it happens on every report, repeated or not.
        coroutineScope.launch { closeSyncScreenLargeScanner(scanner) }
        if (it != lastQrCode.value) {
            // isLoading is set before the action is sent, so the overlay appears on the next
            // composition.
            uiState.value = uiState.value.copy(isLoading = true)
            // The scanned text is sent as read, without the trimming and upper-casing that the
            // small layout applies to typed codes.
            processAction(NewDeviceSideStartExchangeByAddingDeviceCredentials(it, DeviceType.bestGuessDeviceIdentifier))
            // The code is recorded only after sending, so only codes that started an exchange
            // count as seen.
            lastQrCode.value = it
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Background layer: the lock picture covers 60% of the box at the top end, behind the
        // form.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End,
        ) {
            Image(
                EvriNorDrawables.lockIcon.asPainter(),
                contentDescription = EvriNorDrawables.lockIcon.description(),
                modifier = Modifier.fillMaxSize(0.6f),
            )
        }
        // The form column is capped at 560 dp wide; vertical drags on it go to a delta handler
        // built on the same scroll state.
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxSize()
                .verticalScroll(scrollState)
                .draggable(rememberDraggableState(SyncScreenLargeScrollByDelta(scrollState)), Orientation.Vertical)
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // The top gap is dropped while the on-screen keyboard shows, leaving more room for the
            // field.
            if (!isKeyboardShowing) {
                Spacer(modifier = Modifier.height(40.dp))
            }
            Text(
                text = strings.syncTitle,
                modifier = Modifier.padding(bottom = 16.dp),
                style = EvriNorTextStyles.h3,
                color = MaterialTheme.colors.primary
            )
            Text(
                text = strings.syncText(appName),
                style = EvriNorTextStyles.body
            )
            Spacer(modifier = Modifier.height(32.dp))

            // Enter keys and the Done action both lead to sync, which skips the call while
            // waitForStateUpdate is true; Shift+Backspace has its own handler.
            TextField(
                value = uiState.value.currentSyncCode,
                onValueChange = SyncScreenLargeCodeInput(uiState),
                modifier = Modifier
                    .testTag(SyncScreenTestTags.CODE_TEXTFIELD_TAG)
                    .onShiftAndBackspacePressed(SyncScreenLargeDropLastCodeCharacter(uiState))
                    .onKeyEvent(SyncScreenLargeEnterKeyFilter(sync))
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
                enabled = !waitForStateUpdate.value,
                placeholder = { Text(strings.codeHint) },
                keyboardActions = KeyboardActions(onDone = SyncScreenLargeImeAction(sync, focusManager, waitForStateUpdate)),
                singleLine = true,
                maxLines = 1,
                colors = TextFieldDefaults.textFieldColors(
                    backgroundColor = MaterialTheme.colors.background,
                    focusedIndicatorColor = EvriNorColors.Shade700.composeColor()
                )
            )

            // Without a camera the scan button is left out, and the scanner overlay below is never
            // drawn either.
            if (PlatformInformation.hasCamera()) {
                OutlinedButton(
                    onClick = { uiState.value = uiState.value.copy(showQrScanner = true) },
                    modifier = Modifier.padding(bottom = 16.dp).fillMaxWidth().height(48.dp),
                    enabled = !waitForStateUpdate.value,
                    border = BorderStroke(2.dp, EvriNorColors.Primary600.composeColor()),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color.Transparent,
                        contentColor = EvriNorColors.Primary600.composeColor()
                    )
                ) {
                    Text(text = strings.requestQrCodeScanning)
                }
            }

            // The button reaches sync through its own wrapper, so it shares the once-per-lock rule
            // of Enter.
            Button(
                onClick = SyncScreenLargeInvokeSync(sync),
                modifier = Modifier
                    .testTag(SyncScreenTestTags.SYNC_BUTTON_TAG)
                    .padding(bottom = 16.dp)
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = !waitForStateUpdate.value,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = EvriNorColors.Primary500.composeColor()
                )
            ) {
                Text(text = strings.letMeIn)
            }
            // The label is two strings joined by a single space.
            OutlinedButton(
                onClick = SyncScreenLargeNavigateToRegister(processAction),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 16.dp),
                border = BorderStroke(0.dp, Color.Transparent),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color.Transparent,
                    contentColor = EvriNorColors.Primary600.composeColor()
                )
            ) {
                Text(text = strings.dontHaveAnAccount + " " + strings.switchToRegisterButtonText)
            }
        }

        // As on the small layout, an alert drops the local state (and with it the loading
        // overlay) until it is dismissed.
        state.value.errorAlert?.let {
            // This runs on every composition while the alert is present, not just once.
            uiState.value = uiState.value.clearState()
            // Only the failure is given, so the old-version warning never shows here; the OK
            // button and the background tap use two separately built hide actions.
            val alert = createAlertRegardingTheFailure(errorAlert = it, alertAction = SyncScreenLargeAlertHideAlertDialog(processAction))
            DialogBackground(onClick = SyncScreenLargeHideAlertDialog(processAction))
            EvriNorAlertDialogComposable(alert)
        }
        // Drawn after the alert in the Box, so the scanner is stacked above the alert when both
        // show.
        if (PlatformInformation.hasCamera() && uiState.value.showQrScanner) {
            QrScannerComposable(state, uiState, scanner.value, true)
        }
        // The overlay is hidden while an alert is up. Otherwise each composition with isLoading
        // also turns off the scanner flag, so the camera does not cover the overlay.
        if (uiState.value.isLoading && state.value.errorAlert == null) {
            uiState.value = uiState.value.copy(showQrScanner = false)
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                LoadingAnimation()
            }
        }
    }
}
