/*
 * Renders the compact screen on which a new device joins an existing identity, either by scanning
 * a QR code shown on another device or by typing a sync code, with a button to create a new
 * identity instead. The incoming IdentityState supplies error alerts and the running-operation
 * list. A remembered local UI state holds the typed code, the loading flag and whether the scanner
 * overlay is open. Scanned codes go out at once through the communicator as an exchange action,
 * while typed codes leave through the done-action and sync-click helpers. Layers are stacked: the
 * lock image, the form, the error dialog and scanner overlay, and last the loading animation over
 * all of them.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.shared.EvriNorAlertDialogComposable
import com.evrinor.common.client.compose.shared.DialogBackground
import com.evrinor.common.client.compose.util.composeLogger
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
 * Composes the whole screen on every state change; isKeyboardShowing only drops the top spacer,
 * leaving more height for the form while the keyboard is up.
 */
@Composable
internal fun SyncScreenSmall(state: State<IdentityState>, appName: String, isKeyboardShowing: Boolean) {
    val uiStateMutable = registerUiStateExtractor()
    // The holder from the extractor is remembered, so every recomposition reads and writes the
    // same UI state object; the unwrapped uiStateMutable is what the scanner composable receives.
    val uiState = remember {
        uiStateMutable
    }
    // Disables the code field and the scan button while true; it is reset to false on any
    // composition in which no operation is running.
    var waitForStateUpdate by remember { mutableStateOf(false) }
    val processAction = communicator()
    val coroutineScope = rememberCoroutineScope()
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    var showCodeField by remember { mutableStateOf(false) }

    // Checked on each recomposition, so as soon as the last running operation finishes the inputs
    // become enabled again.
    if (state.value.operations.runningOperations().isEmpty()) {
        waitForStateUpdate = false
    }

    // Remembered so the same scanner instance, and the callback registered on it, lives across
    // recompositions.
    var scanner by remember {
        mutableStateOf(QrCodeScanner())
    }

    // Holds the last code forwarded to the state machine, so repeated reports of one scan are
    // dropped.
    var lastQrCode by remember {
        mutableStateOf("")
    }

    // The callback is set again on every recomposition, so it always closes over the current
    // uiState, processAction and lastQrCode. The scanner coroutine is launched for every captured
    // string, repeats included; only the exchange start below is skipped for a repeat.
    scanner.provideCapturedQrCodeCallback {
        composeLogger.debug("Got string $it")
        coroutineScope.launch {
            syncScreenSmallScannerCoroutine(scanner)
        }
        // The same code may be reported several times; start the exchange only once per code
        if (it != lastQrCode) {
            // Setting isLoading before dispatching makes the loading layer at the end of this
            // screen appear and close the scanner overlay while the exchange runs.
            uiState.value = uiState.value.copy(isLoading = true)
            // Starts the exchange from the new-device side, pairing the scanned code with this
            // device's best-guess type identifier.
            processAction(NewDeviceSideStartExchangeByAddingDeviceCredentials(it, DeviceType.bestGuessDeviceIdentifier))
            lastQrCode = it
        }
    }
    Scaffold(
        topBar = {

        }
    ) {
        // Children of this Box are drawn in order, so each later block (form, alert, scanner) sits
        // on top of the ones before it.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // End alignment plus fillMaxSize(0.6f) places the lock image in the top-right corner
            // at 60% of the screen, behind the form drawn over it.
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
            Column(
                modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
            ) {
                // Skipped while the keyboard is showing, giving that 40dp back to the form.
                if (isKeyboardShowing == false) {
                    Spacer(modifier = Modifier.height(40.dp))
                }
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {


                    Text(
                        fontSize = 36.sp,
                        text = IdentityStrings.registerOrAddDeviceScreenStrings.syncTitle,
                        fontWeight = FontWeight.ExtraBold,
                        color = MaterialTheme.colors.primary,
                        textAlign = TextAlign.Start,
                        style = TextStyle(lineHeight = 48.sp),
                        modifier = Modifier.padding(bottom = 16.dp)

                    )

                    Spacer(modifier = Modifier.height(25.dp))

                    Text(
                        fontSize = 18.sp,
                        text = IdentityStrings.registerOrAddDeviceScreenStrings.syncText(appName),
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        textAlign = TextAlign.Start
                    )
                }

                // Takes all remaining height, pushing the button group to the bottom of the screen
                // below the title and description.
                Spacer(modifier = Modifier.weight(1f))

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The field appears once the sync button has been pressed, or at once on
                    // devices without a camera, where typing is the only way to enter a code.
                    if (showCodeField || !PlatformInformation.hasCamera()) {
                        val colors = TextFieldDefaults.textFieldColors(
                            backgroundColor = MaterialTheme.colors.background,
                            focusedIndicatorColor = EvriNorColors.Shade700.composeColor()
                        )
                        // Shows the code uppercased but stores exactly what was typed, e.g. typing
                        // ab12 displays AB12 while currentSyncCode holds ab12. The keyboard Done
                        // key hands the code to syncScreenSmallDoneAction along with the
                        // waitForStateUpdate value from the composition that built this field.
                        TextField(
                            value = uiState.value.currentSyncCode.uppercase(),
                            onValueChange = {
                                uiState.value = uiState.value.copy(currentSyncCode = it)
                            },
                            modifier = Modifier.testTag("codeTextFieldTag").onShiftAndBackspacePressed {
                                // Shift+Backspace wipes the whole code instead of one character.
                                clearCodeField(uiState)
                            }.fillMaxWidth()
                                .padding(bottom = 16.dp).align(Alignment.CenterHorizontally)
                                .bringIntoViewRequester(bringIntoViewRequester).onFocusEvent {
                                    // Only gaining focus triggers the scroll; bringIntoView
                                    // suspends, so it runs in the remembered scope to keep the
                                    // field visible above the keyboard.
                                    if (it.isFocused) {
                                        scope.launch {
                                            bringIntoViewRequester.bringIntoView()
                                        }
                                    }
                                },
                            enabled = !waitForStateUpdate,
                            placeholder = {
                                Text(
                                    text = IdentityStrings.registerOrAddDeviceScreenStrings.codePlaceholder,
                                    textAlign = TextAlign.Center
                                )
                            },
                            singleLine = true,
                            maxLines = 1,
                            keyboardActions = KeyboardActions(onDone = {
                                syncScreenSmallDoneAction(
                                    processAction,
                                    focusManager,
                                    uiState,
                                    waitForStateUpdate
                                )
                            }),
                            trailingIcon = {
                                Icon(
                                    Icons.Default.Search,
                                    null
                                )
                            },
                            colors = colors
                        )
                    }


                    // Only camera devices get the scan button; it just raises showQrScanner, which
                    // opens the overlay composed near the end of the Box.
                    if (PlatformInformation.hasCamera()) {
                        val colors = ButtonDefaults.buttonColors(
                            backgroundColor = EvriNorColors.Primary500.composeColor()
                        )
                        Button(
                            onClick = {
                                uiState.value = uiState.value.copy(showQrScanner = true)
                            },
                            modifier = Modifier.padding(bottom = 16.dp).fillMaxWidth().height(48.dp),
                            enabled = !waitForStateUpdate,
                            colors = colors
                        ) {
                            Text(
                                text = "Scan QR code from another device"
                            )
                        }
                    }

                    val stroke = BorderStroke(2.dp, EvriNorColors.Primary600.composeColor())
                    val colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color.Transparent,
                        contentColor = EvriNorColors.Primary600.composeColor()
                    )
                    // The helper gets showCodeField as it was before this click, so it can tell
                    // the first press, which reveals the field, from later ones; the flag is set
                    // true only afterwards.
                    OutlinedButton(
                        onClick = {
                            syncScreenSmallSyncClick(
                                showCodeField,
                                uiState,
                                processAction
                            )
                            showCodeField = true
                        },
                        modifier = Modifier.testTag("syncButtonTag").padding(bottom = 16.dp).fillMaxWidth().height(48.dp),
                        border = stroke,
                        colors = colors,
                    ) {
                        // Before the first press the button describes syncing; once the field is
                        // shown it reads as the sync action itself.
                        Text(
                            text = if (showCodeField) {
                                IdentityStrings.registerOrAddDeviceScreenStrings.syncButton
                            } else {
                                IdentityStrings.registerOrAddDeviceScreenStrings.syncButtonDescription
                            }
                        )
                    }
                    // Zero-width transparent border and background make this outlined button look
                    // like a plain text link.
                    val stroke1 = BorderStroke(0.dp, Color.Transparent)
                    val colors1 = ButtonDefaults.buttonColors(
                        backgroundColor = Color.Transparent,
                        contentColor = EvriNorColors.Primary600.composeColor()
                    )
                    // Sends the register navigation action built from processAction and uiState,
                    // leaving the sync flow for identity creation.
                    OutlinedButton(
                        onClick = {
                            CodeEntryScreenLargeRegisterNavigationAction(processAction, uiState)()
                        },
                        modifier = Modifier.align(
                            Alignment.CenterHorizontally
                        ).padding(bottom = 16.dp),
                        border = stroke1,
                        colors = colors1
                    ) {
                        Text(
                            text = "Create new identity"
                        )
                    }
                }
            }
            // While an alert is set, the local UI state is cleared on every composition. Both the
            // dialog's own dismiss and a tap on the dimmed background send a hide-alert action,
            // which is what removes it.
            if (state.value.errorAlert != null) {
                val errorAlert = state.value.errorAlert!!
                uiState.value = uiState.value.clearState()
                val alert = createAlertRegardingTheFailure(errorAlert = errorAlert) {
                    SyncScreenLargeAlertHideAlertDialog(processAction)()
                }
                DialogBackground(onClick = {
                    SyncScreenLargeHideAlertDialog(processAction)()
                })

                EvriNorAlertDialogComposable(alert)
            }
            // Drawn above the form and any alert, and never composed on devices without a camera
            // even if the flag is set.
            if (PlatformInformation.hasCamera() && uiState.value.showQrScanner) {
                QrScannerComposable(state, uiStateMutable, scanner, false)
            }
        }
        // Composed after the Box, so it covers the whole screen; it clears showQrScanner, removing
        // the scanner overlay once loading starts, and is held back while an error alert is shown.
        if (uiState.value.isLoading && state.value.errorAlert == null) {
            uiState.value = uiState.value.copy(showQrScanner = false)
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                LoadingAnimation()
            }
        }
    }
}
