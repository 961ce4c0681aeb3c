/*
 * Wraps the supplied processAction function as a no-argument callback that dispatches the
 * BackPressed action.
 */
package com.evrinor.memento.client.compose.screens.settings

import com.evrinor.common.client.ui.BackPressed
import com.evrinor.common.statemachine.Action

class OnBackPressed(val processAction: (Action) -> Unit) : () -> Unit {
    override fun invoke() {
        processAction(BackPressed)
    }

}
