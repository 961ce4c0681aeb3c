/*
 * Callback that, when invoked, builds a new HideAlertDialog action and passes it to the supplied
 * action processor to dismiss the alert.
 */
package com.evrinor.identity.client.compose.screens.registration

import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.HideAlertDialog

internal class RegisterScreenSmallHideAlertDialog(
    private val processAction: (Action) -> Unit
) : () -> Unit {

    override fun invoke() {
        processAction(HideAlertDialog())
    }
}
