/*
 * Handles the keyboard action on the email field. It dispatches RequestConnectorCode with the
 * trimmed email, then sets waitForStateUpdate to true, and then clears focus. Unlike
 * RequestCodeOnClick, it sets the flag after the action is dispatched rather than before.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.RequestConnectorCode

internal class SubmitEmailOnEnter(
    val processAction: (Action) -> Unit,
    val focusManager: FocusManager,
    val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
    val waitForStateUpdate: MutableState<Boolean>,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(keyboardActionScope: KeyboardActionScope) {
        processAction(RequestConnectorCode(uiState.value.currentEmail.trim()))
        waitForStateUpdate.value = true
        focusManager.clearFocus()

    }

}
