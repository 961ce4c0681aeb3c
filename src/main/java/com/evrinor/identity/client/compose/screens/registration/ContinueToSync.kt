/*
 * Moves from the registration screen to the sync screen when invoked. It first resets the screen's
 * UI state through clearState. It then sends two actions through processAction: one adds the sync
 * token to the stack, and one removes the register token.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import com.evrinor.common.client.ui.AddToStack
import com.evrinor.common.client.ui.RemoveFromStack
import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.ui.RegisterScreenNavigationToken
import com.evrinor.identity.client.common.ui.SyncScreenNavigationToken

internal class ContinueToSync(
    private val processAction: (Action) -> Unit,
    val uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
) : () -> Unit {
    override fun invoke() {
        uiState.value = uiState.value.clearState()
        processAction(
                AddToStack(SyncScreenNavigationToken)
            )
        processAction(RemoveFromStack(RegisterScreenNavigationToken))
    }

}
