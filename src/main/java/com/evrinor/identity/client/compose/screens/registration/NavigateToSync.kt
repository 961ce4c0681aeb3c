/*
 * Moves from registration to sync: it clears the screen's UI state, then pushes the sync token and
 * removes the register token through the action processor.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import com.evrinor.common.client.ui.AddToStack
import com.evrinor.common.client.ui.RemoveFromStack
import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.ui.RegisterScreenNavigationToken
import com.evrinor.identity.client.common.ui.SyncScreenNavigationToken

private class NavigateToSync(
    private val processAction: (Action) -> Unit,
    private val uiStateDelegate: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
) : () -> Unit {
    override operator fun invoke() = run {
        uiStateDelegate.value = uiStateDelegate.value.clearState()
        // The sync token is added before the register token is removed, so processAction receives
        // these two actions in that order.
        processAction(AddToStack(SyncScreenNavigationToken))
        processAction(RemoveFromStack(RegisterScreenNavigationToken))
    }
}
