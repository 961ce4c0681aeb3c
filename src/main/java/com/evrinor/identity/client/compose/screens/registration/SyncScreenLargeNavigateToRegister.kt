/*
 * Navigation callback that sends two actions in order: first adding the register screen token to
 * the stack, then removing the sync screen token, replacing sync with registration.
 */
package com.evrinor.identity.client.compose.screens.registration

import com.evrinor.common.client.ui.AddToStack
import com.evrinor.common.client.ui.RemoveFromStack
import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.ui.RegisterScreenNavigationToken
import com.evrinor.identity.client.common.ui.SyncScreenNavigationToken

internal class SyncScreenLargeNavigateToRegister(
    private val processAction: (Action) -> Unit
) : () -> Unit {
    override fun invoke() {
        processAction(AddToStack(RegisterScreenNavigationToken))
        processAction(RemoveFromStack(SyncScreenNavigationToken))
    }
}
