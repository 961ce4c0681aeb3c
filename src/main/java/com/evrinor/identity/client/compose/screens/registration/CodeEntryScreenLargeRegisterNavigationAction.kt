/*
 * Clears the shared UI state, then dispatches two stack actions through processAction: one adds
 * RegisterScreenNavigationToken and one removes SyncScreenNavigationToken.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import com.evrinor.common.client.ui.AddToStack
import com.evrinor.common.client.ui.RemoveFromStack
import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.ui.RegisterScreenNavigationToken
import com.evrinor.identity.client.common.ui.SyncScreenNavigationToken

internal class CodeEntryScreenLargeRegisterNavigationAction(
    private val processAction: (Action) -> Unit,
    private val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
) : () -> Unit {
    override fun invoke() {
        // The state is cleared before either navigation action is dispatched, so the entered code
        // is already gone when they are processed.
        uiState.value = uiState.value.clearState()
        // The add is sent before the remove, and processAction receives the two actions in that
        // order.
        processAction(AddToStack(RegisterScreenNavigationToken))
        processAction(RemoveFromStack(SyncScreenNavigationToken))
    }
}
