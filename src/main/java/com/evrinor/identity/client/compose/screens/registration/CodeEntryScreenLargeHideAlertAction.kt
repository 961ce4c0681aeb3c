/*
 * Each call sends a new HideAlertDialog action to the state machine processor and keeps no state
 * of its own.
 */
package com.evrinor.identity.client.compose.screens.registration

import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.HideAlertDialog

internal class CodeEntryScreenLargeHideAlertAction(
    private val processAction: (Action) -> Unit,
) : () -> Unit {
    override fun invoke() {
        processAction(HideAlertDialog())
    }
}
