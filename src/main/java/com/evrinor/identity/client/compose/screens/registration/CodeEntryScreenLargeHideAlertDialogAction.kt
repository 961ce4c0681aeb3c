/*
 * Behaves the same as CodeEntryScreenLargeHideAlertAction: each call dispatches a fresh
 * HideAlertDialog instance through processAction.
 */
package com.evrinor.identity.client.compose.screens.registration

import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.HideAlertDialog

internal class CodeEntryScreenLargeHideAlertDialogAction(
    private val processAction: (Action) -> Unit,
) : () -> Unit {
    override fun invoke() {
        processAction(HideAlertDialog())
    }
}
