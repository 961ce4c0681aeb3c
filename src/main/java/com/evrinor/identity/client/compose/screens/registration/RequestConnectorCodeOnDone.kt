/*
 * Keyboard-action handler that sends a connector-code request for the trimmed current e-mail and
 * then clears focus through the FocusManager.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.RequestConnectorCode
import androidx.compose.runtime.MutableState

private class RequestConnectorCodeOnDone(
    private val processAction: (Action) -> Unit,
    private val focusManager: FocusManager,
    private val uiStateDelegate: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
) : (KeyboardActionScope) -> Unit {
    override operator fun invoke(scope: KeyboardActionScope) = processAction(
        RequestConnectorCode(
            uiStateDelegate.value.currentEmail.trim(),
        ),
    ).also {
        // The also block runs only after processAction returns, so focus is cleared after the
        // request has been dispatched.
        focusManager.clearFocus()
    }
}
