/*
 * Compose screen for entering the mailed code. Typed input lives in a remembered uiState, progress
 * and errors come from IdentityState, and actions reach the state machine through processAction.
 * Enter, the keyboard's Done key and the button all go through enterApp. enterApp locks the field
 * and the button with waitForStateUpdate until no identity operation runs any more. Two local
 * flags open the terms or privacy policy dialog, and an error alert from the state machine is
 * drawn on top of everything else.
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
import com.evrinor.common.client.compose.util.BackHandler
import com.evrinor.common.client.compose.util.onShiftAndBackspacePressed
import com.evrinor.common.client.ui.EvriNorDrawables
import com.evrinor.identity.client.common.statemachine.IdentityState
import com.evrinor.identity.common.localization.IdentityStrings
import com.evrinor.memento.client.common.legal.PrivacyPolicy
import com.evrinor.memento.client.common.legal.Terms

/**
 * Second registration step: the user types the code that was mailed to the address given on the
 * register screen, and the device claims it.
 */
@Composable
fun CodeEntryScreen(state: State<IdentityState>, appTitle: String) {
    // processAction forwards Actions to the identity state machine; the claim and back actions
    // below capture it.
    val processAction = communicator()
    // Holds the typed code in currentEmailCode; it is remembered, so it is kept only while this
    // screen stays in composition.
    val uiState = registerUiStateExtractor()
    // True from the moment a claim is sent until a composition sees no running operation; while
    // true, the field and the button are disabled.
    val waitForStateUpdate = remember { mutableStateOf(false) }
    // showTos and showPP choose the legal text for the dialog further down; the terms win when
    // both are set.
    val showTos = remember { mutableStateOf(false) }
    val showPP = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val scrollState = rememberScrollState()
    val strings = IdentityStrings.passwordlessRegistrationCodeEntryScreen

    // Input is accepted again once no identity operation runs, i.e. the claim has been answered.
    if (state.value.operations.runningOperations().isEmpty()) {
        // This check runs on every composition; writing false again when the flag is already false
        // does not change the state.
        waitForStateUpdate.value = false
    }

    // Keyed on processAction, so the claim action is rebuilt only when the communicator changes;
    // uiState is the same remembered object across compositions.
    val claim = remember(processAction) { CodeEntryScreenLargeClaimConnectorAction(processAction, uiState) }
    // Enter may arrive both as a key event and as the keyboard's Done action; only the first one
    // claims the code.
    val enterApp: () -> Unit = {
        if (!waitForStateUpdate.value) {
            // The flag is set before claim(), so a second Enter that arrives right after finds it
            // set and does nothing.
            waitForStateUpdate.value = true
            claim()
        }
    }

    // System back runs the same kind of action as the fix-email button further down.
    BackHandler(onBack = CodeEntryScreenLargeBackPressedAction(processAction, uiState))

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Background layer: the cloud picture fills three quarters of the box at the top end,
        // faint at 0.2 alpha, behind the form column.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            Image(
                painter = EvriNorDrawables.backgroundCloud.asPainter(),
                contentDescription = EvriNorDrawables.backgroundCloud.description(),
                modifier = Modifier.fillMaxSize(0.75f),
                alpha = 0.2f,
            )
        }

        // The form is capped at 560 dp wide and scrolls vertically; vertical drags on it go to a
        // delta handler built on the same scroll state.
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxSize()
                .verticalScroll(scrollState)
                .draggable(
                    rememberDraggableState(CodeEntryScreenLargeScrollDelta(scrollState)),
                    Orientation.Vertical
                )
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = strings.title,
                modifier = Modifier.padding(bottom = 16.dp),
                style = EvriNorTextStyles.h3,
                color = MaterialTheme.colors.primary
            )
            Text(
                text = appTitle,
                modifier = Modifier.padding(bottom = 24.dp),
                style = EvriNorTextStyles.h4
            )
            Text(
                text = strings.codeRequestTextPart1 + (state.value.emailUsedForCode ?: "") + strings.codeRequestTextPart2,
                style = EvriNorTextStyles.body
            )
            Spacer(modifier = Modifier.height(32.dp))

            // The field shows currentEmailCode, and typing, Shift+Backspace and Enter each have
            // their own handler. Enter and the keyboard Done action both lead to enterApp.
            TextField(
                value = uiState.value.currentEmailCode,
                onValueChange = CodeEntryScreenLargeEmailCodeInput(uiState),
                modifier = Modifier
                    .testTag(CodeEntryScreenTestTags.CODE_TEXTFIELD_TAG)
                    .onShiftAndBackspacePressed(CodeEntryScreenLargeDropLastCharacter(uiState))
                    .onKeyEvent(CodeEntryScreenLargeEnterKeyHandler(enterApp))
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                enabled = !waitForStateUpdate.value,
                placeholder = { Text(IdentityStrings.registerOrAddDeviceScreenStrings.emailCodeHint) },
                keyboardActions = KeyboardActions(
                    onDone = CodeEntryScreenLargeKeyboardEnterAction(enterApp, focusManager, waitForStateUpdate)
                ),
                singleLine = true,
                maxLines = 1,
                colors = TextFieldDefaults.textFieldColors(
                    backgroundColor = MaterialTheme.colors.background,
                    focusedIndicatorColor = EvriNorColors.Shade700.composeColor()
                )
            )

            // Tapping the terms or the privacy link in the annotated text sets the matching flag,
            // which opens the dialog below.
            TosPPClickableText(
                TosPPAnnotatedString(),
                CodeEntryScreenLargeShowTosAction(showTos),
                CodeEntryScreenLargeShowPpAction(showPP)
            )

            Spacer(modifier = Modifier.height(40.dp))

            // Same path as Enter: enterApp sends the claim at most once while the lock is set.
            Button(
                onClick = CodeEntryScreenLargeEnterAppAction(enterApp),
                modifier = Modifier
                    .testTag(CodeEntryScreenTestTags.LET_ME_IN_BUTTON_TAG)
                    .padding(bottom = 16.dp)
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = !waitForStateUpdate.value,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = EvriNorColors.Primary500.composeColor()
                )
            ) {
                Text(text = strings.signupButtonText)
            }
            // Back to the register screen, with the typed code dropped.
            OutlinedButton(
                onClick = CodeEntryScreenLargeBackPressedAction(processAction, uiState),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 16.dp),
                border = BorderStroke(0.dp, Color.Transparent),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color.Transparent,
                    contentColor = EvriNorColors.Primary600.composeColor(),
                )
            ) {
                Text(text = strings.fixEmail)
            }
        }

        // Tapping outside and the card's own button use two separately built dismiss actions.
        if (showTos.value || showPP.value) {
            val (title, content) = if (showTos.value) {
                Terms.title to Terms.content
            } else {
                PrivacyPolicy.title to PrivacyPolicy.content
            }
            DialogBackground(onClick = CodeEntryScreenLargeDismissTosAndPpOnCancel(showTos, showPP))
            TosPPCard(
                title,
                content,
                isLargeScreen = true,
                onClick = CodeEntryScreenLargeDismissTosAndPp(showTos, showPP)
            )
        }

        // An expired code sends the user back to the register screen when the alert is dismissed;
        // any other failure keeps the typed code for another try.
        state.value.errorAlert?.let {
            // false selects the failure texts for errorAlert rather than the old-version warning.
            val alert = createAlertRegardingTheFailure(false, it, DismissFailureAlert(it, processAction, uiState))
            // Tapping outside the alert uses a separate hide action, not DismissFailureAlert.
            DialogBackground(onClick = CodeEntryScreenLargeHideAlertAction(processAction))
            EvriNorAlertDialogComposable(alert)
        }
    }
}
