/*
 * Callback that sends a HideAlertDialog action to the supplied processAction handler whenever it
 * is invoked.
 */
package com.evrinor.identity.client.compose.screens.registration

import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.HideAlertDialog

class RegisterScreenLargeHideAlert(val processAction: (Action) -> Unit) : () -> Unit {
    override fun invoke() {
        // A fresh action object is built on each call.
        processAction(HideAlertDialog())
    }
}
