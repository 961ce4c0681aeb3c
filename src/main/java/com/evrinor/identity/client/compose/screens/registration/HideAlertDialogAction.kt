/*
 * Turns an invocation into a new HideAlertDialog action, built fresh on each call and passed to
 * processAction.
 */
package com.evrinor.identity.client.compose.screens.registration

import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.HideAlertDialog

internal class HideAlertDialogAction(
    private val processAction: (Action) -> Unit
) : () -> Unit {
    override fun invoke() {
        processAction(HideAlertDialog())
    }

}
