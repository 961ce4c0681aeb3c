/*
 * Renders the compact registration form: a title and explanation, an email field, links to the
 * terms and privacy policy, a sign-up button and an "already have an account" button, all over a
 * faded background cloud. Submitting the email, either from the keyboard's Done action or from the
 * sign-up button, trims it and hands a RequestConnectorCode action to the processAction callback.
 * It then disables the field and the button until a later composition finds no running operations
 * in the state. The typed email lives in a local UI state holder, while the observed IdentityState
 * supplies the running operations and any error alert. Dialogs for the beta warning, the terms or
 * privacy policy, and errors are later children of the same Box, so they draw over the form.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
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
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.State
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
import com.evrinor.common.client.compose.shared.DialogBackground
import com.evrinor.common.client.compose.shared.EvriNorAlertDialogComposable
import com.evrinor.common.client.compose.util.onShiftAndBackspacePressed
import com.evrinor.common.client.ui.EvriNorDrawables
import com.evrinor.identity.client.common.statemachine.RequestConnectorCode
import com.evrinor.identity.client.common.statemachine.IdentityState
import com.evrinor.identity.common.localization.IdentityStrings
import com.evrinor.memento.client.common.legal.PrivacyPolicy
import com.evrinor.memento.client.common.legal.Terms

import kotlinx.coroutines.launch

/**
 * Composes the small-screen form from the observed IdentityState. appName fills in the explanation
 * text, and isKeyboardShowing drops the top spacer so the field has room while the user types.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RegisterScreenSmall(
    state: State<IdentityState>,
    appName: String,
    isKeyboardShowing: Boolean
) {

    // The UI state holder is fetched on every composition. It must be a mutable state, because
    // uiState delegates to it with by and ContinueToSync receives it directly.
    val uiStateMutable = registerUiStateExtractor()
    // remember keeps the holder from the first composition, so later results of the extractor do
    // not replace the state that the email field reads and writes.
    var uiState by remember {
        uiStateMutable
    }


    // Set when an email is submitted. While it is true, the email field and the sign-up button are
    // disabled, so repeated taps cannot send another RequestConnectorCode until the lock is
    // lifted.
    var waitForStateUpdate by remember {
        mutableStateOf(false)
    }

    // Callback that forwards actions to the state machine. Both submit paths and the alert dismiss
    // handler go through it.
    val processAction = communicator()

    // Paired with the email field's focus handler, so the field scrolls into the visible area when
    // it gains focus, for example when the keyboard opens.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current

    /**
     * `true` if we show terms of service dialog
     */
    var showTos by remember {
        mutableStateOf(false)
    }

    /**
     * `true` if we show privacy policy dialog
     */
    var showPP by remember {
        mutableStateOf(false)
    }

    val scrollState = rememberScrollState()

    // Checked on every composition: once the state lists no running operations, the submit lock is
    // lifted. For example, tapping sign-up sets the flag, the field stays disabled while the
    // request operation runs, and the next state update with an empty operations list re-enables
    // both controls.
    if (state.value.operations.runningOperations().isEmpty()) {
        waitForStateUpdate = false
    }
    Scaffold(topBar = { }) { paddingValues ->

        Box(
            contentAlignment = Alignment.Center
        ) {

            // Background cloud
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End
            ) {
                // The column is aligned to the end and the top, so the cloud fills three quarters
                // of the space from the top end corner and is drawn at 20% opacity behind the
                // form.
                Image(
                    painter = EvriNorDrawables.backgroundCloud.asPainter(),
                    contentDescription = EvriNorDrawables.backgroundCloud.description(),
                    modifier = Modifier.fillMaxSize(0.75f),
                    alpha = 0.2f,
                )
            }

            // Main content
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    // Dragging anywhere on the column scrolls it
                    .draggable(rememberDraggableState { delta -> scrollState.dispatchRawDelta(-delta) }, Orientation.Vertical)
                    .padding(horizontal = 24.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
            ) {

                // Leaving this space out while the keyboard is up moves the content higher, which
                // keeps the email field reachable above the keyboard.
                if (!isKeyboardShowing) {
                    Spacer(modifier = Modifier.height(40.dp))
                }

                // Title and explanation
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = IdentityStrings.registerOrAddDeviceScreenStrings.registrationTitleSmall("mement\u014d"),
                        modifier = Modifier.padding(bottom = 16.dp),
                        color = MaterialTheme.colors.primary,
                        fontSize = 36.sp,
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Start,
                        style = TextStyle(lineHeight = 48.sp),
                    )
                    Spacer(modifier = Modifier.height(25.dp))
                    // The text block is centered in its column while its lines stay start-aligned.
                    Text(
                        text = IdentityStrings.registerOrAddDeviceScreenStrings.explanationText(appName),
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        fontSize = 18.sp,
                        textAlign = TextAlign.Start
                    )
                }

                // Takes up spare height between the explanation and the email block, pushing the
                // form toward the bottom when the screen is tall enough.
                Spacer(modifier = Modifier.weight(1f))

                // Email column
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The field is bound to uiState rather than to the state machine. Typing
                    // updates local state only, and the email is sent only on Done or sign-up.
                    TextField(
                        value = uiState.currentEmail,
                        onValueChange = { uiState = uiState.copy(currentEmail = it) },
                        modifier = Modifier
                            .testTag("emailTextFieldTag")
                            .onShiftAndBackspacePressed { uiState = uiState.copy(currentEmail = "") }
                            .fillMaxWidth()
                            .padding(bottom = 8.dp)
                            .align(Alignment.CenterHorizontally)
                            .bringIntoViewRequester(bringIntoViewRequester)
                            .onFocusEvent {
                                // Only a gain of focus triggers scrolling. bringIntoView is a
                                // suspending call, so it is launched in the remembered coroutine
                                // scope rather than run inside the focus callback.
                                if (it.isFocused) {
                                    scope.launch { bringIntoViewRequester.bringIntoView() }
                                }
                            },
                        enabled = !waitForStateUpdate,
                        placeholder = { Text(IdentityStrings.registerOrAddDeviceScreenStrings.emailHint) },
                        trailingIcon = { },
                        keyboardActions = KeyboardActions(
                            onDone = {
                                focusManager.clearFocus()
                                waitForStateUpdate = true
                                processAction(RequestConnectorCode(uiState.currentEmail.trim()))
                            }
                        ),
                        singleLine = true,
                        maxLines = 1,
                        colors = TextFieldDefaults.textFieldColors(
                            backgroundColor = MaterialTheme.colors.background,
                            focusedIndicatorColor = EvriNorColors.Shade700.composeColor()
                        )
                    )

                    // The two link callbacks only raise flags; the matching dialog is drawn
                    // further down in the Box, above the form.
                    TosPPClickableText(
                        TosPPAnnotatedString(),
                        { showTos = true },
                        { showPP = true }
                    )


                    // Fixed gap that separates the legal links from the sign-up button.
                    Spacer(modifier = Modifier.height(40.dp))

                    // Sign up button
                    Button(
                        onClick = {
                            waitForStateUpdate = true
                            processAction(RequestConnectorCode(uiState.currentEmail.trim()))
                        },
                        modifier = Modifier
                            .testTag("signupButtonTag")
                            .padding(bottom = 16.dp)
                            .fillMaxWidth()
                            .height(48.dp),
                        enabled = !waitForStateUpdate,
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = EvriNorColors.Primary500.composeColor()
                        )
                    ) {
                        Text(text = IdentityStrings.registerOrAddDeviceScreenStrings.signMeUp)
                    }
                    // ContinueToSync is called during composition and returns the click handler.
                    // It receives the action callback and the same UI state holder that the email
                    // field edits.
                    OutlinedButton(
                        onClick = ContinueToSync(processAction, uiStateMutable),
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(bottom = 16.dp),
                        border = BorderStroke(0.dp, Color.Transparent),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Color.Transparent,
                            contentColor = EvriNorColors.Primary600.composeColor(),
                        )
                    ) {
                        Text(text = IdentityStrings.registerOrAddDeviceScreenStrings.alreadyHaveAnAccount)
                    }
                }
            }

            // Tapping the dimmed background and the warning's own callback both clear the same
            // flag, which removes the background and the warning together.
            if (showBetaWarning.value) {
                DialogBackground(onClick = { showBetaWarning.value = false })
                BetaWarning { showBetaWarning.value = false }
            }

            if (showTos || showPP) {
                // Terms take priority when both flags are set: with showTos and showPP both true,
                // the Terms title and content are shown.
                val (title, content) = if (showTos) {
                    Terms.title to Terms.content
                } else {
                    PrivacyPolicy.title to PrivacyPolicy.content
                }
                // Both dismiss paths clear both flags, so closing one document never leaves the
                // other one showing underneath.
                DialogBackground(onClick = {
                    showTos = false
                    showPP = false
                })
                // isLargeScreen is passed as false to match this small-screen form. The card's own
                // click callback closes it the same way the background does.
                TosPPCard(
                    title,
                    content,
                    isLargeScreen = false,
                    onClick = {
                        showTos = false
                        showPP = false
                    }
                )
            }
            // The error dialog is placed after the other dialogs in the Box, so it draws on top of
            // them. Both the background and the alert dispatch HideAlertDialog, and the dialog stays
            // visible until the state drops errorAlert.
            state.value.errorAlert?.let {
                // The alert is rebuilt from the current failure on every composition, using a
                // dismiss handler built the same way as the one for the background.
                val alert = createAlertRegardingTheFailure(false, it, RegisterScreenSmallHideAlertDialog(processAction))

                DialogBackground(onClick = RegisterScreenSmallHideAlertDialog(processAction))
                EvriNorAlertDialogComposable(alert)
            }
        }
    }
}
