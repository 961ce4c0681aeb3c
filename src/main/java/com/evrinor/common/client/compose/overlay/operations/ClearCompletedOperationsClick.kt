/*
 * Click handler object that, when invoked, sends the ClearCompletedOperations action through the
 * supplied processAction callback.
 */
package com.evrinor.common.client.compose.overlay.operations

import com.evrinor.common.statemachine.Action
import com.evrinor.common.statemachine.ClearCompletedOperations

class ClearCompletedOperationsClick(
    private val processAction: (Action) -> Unit
) : () -> Unit {
    override fun invoke() {
        processAction(ClearCompletedOperations)
    }

}
