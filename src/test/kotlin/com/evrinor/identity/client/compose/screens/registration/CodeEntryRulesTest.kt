/*
 * Calls the screens' input and action lambdas directly, without composing any UI. Each helper
 * takes the UI state (and a sender) and returns a function that the test invokes. Actions land in
 * a list instead of a machine, so the exact actions and their order can be compared.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.mutableStateOf
import com.evrinor.common.client.ui.BackPressed
import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.ClaimConnectorCode
import com.evrinor.identity.client.common.statemachine.HideAlertDialog
import com.evrinor.identity.client.common.statemachine.NewDeviceSideStartExchangeByAddingDeviceCredentials
import com.evrinor.identity.client.common.statemachine.RegisterOrSyncFailure
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * The rules the registration and sync screens apply to what the user types before it reaches the
 * state machine: server codes are upper case and compared exactly.
 */
class CodeEntryRulesTest {

    @Test
    fun mailedCodeIsClaimedUpperCasedAndTrimmed() {
        val sent = mutableListOf<Action>()
        val uiState = mutableStateOf(RegisterAddDeviceOrSyncScreenUiState())

        // The user types the code with spaces around it and in lower case.
        CodeEntryScreenLargeEmailCodeInput(uiState)(" ab12c ")
        CodeEntryScreenLargeClaimConnectorAction({ sent += it }, uiState)()

        // " ab12c " turns into "AB12C": trimmed, then upper-cased. The device name is the
        // best-guess device identifier.
        assertEquals(listOf<Action>(ClaimConnectorCode("AB12C", DeviceType.bestGuessDeviceIdentifier)), sent)
    }

    @Test
    fun typedSyncCodeLosesLineBreaksAndCase() {
        val sent = mutableListOf<Action>()
        val uiState = mutableStateOf(RegisterAddDeviceOrSyncScreenUiState())
        val waiting = mutableStateOf(false)

        // A pasted code with a line break and a trailing space.
        SyncScreenLargeCodeInput(uiState)("ab\ncd ")
        SyncScreenLargeStartSync({ sent += it }, uiState, waiting)()

        // "ab\ncd " turns into "ABCD": the line break is removed, the trailing space is trimmed
        // and the letters are upper-cased.
        assertEquals(
            listOf<Action>(NewDeviceSideStartExchangeByAddingDeviceCredentials("ABCD", DeviceType.bestGuessDeviceIdentifier)),
            sent
        )
        // Starting the sync also marks the screen as loading.
        assertEquals(true, uiState.value.isLoading)
    }

    @Test
    fun onlyAnExpiredCodeLeadsBackFromTheAlert() {
        val sent = mutableListOf<Action>()
        val uiState = mutableStateOf(RegisterAddDeviceOrSyncScreenUiState(currentEmailCode = "AB12C"))

        // A wrong sync code only closes the alert and keeps the email code the user typed.
        DismissFailureAlert(RegisterOrSyncFailure.WRONG_SYNC_CODE, { sent += it }, uiState)()
        assertEquals(listOf<Action>(HideAlertDialog()), sent)
        assertEquals("AB12C", uiState.value.currentEmailCode)

        sent.clear()
        // An expired code sends BackPressed before HideAlertDialog, in that order, and clears the
        // typed email code.
        DismissFailureAlert(RegisterOrSyncFailure.CODE_EXPIRED, { sent += it }, uiState)()
        assertEquals(listOf(BackPressed, HideAlertDialog()), sent)
        assertEquals("", uiState.value.currentEmailCode)
    }
}
