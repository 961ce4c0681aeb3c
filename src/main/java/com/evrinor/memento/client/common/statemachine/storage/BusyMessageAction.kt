/*
 * Turns a busy-server condition into an ad hoc message shown through the sub-machine's parent
 * machine.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine

class BusyMessageAction(val subMachine: SubMachine<*>) {
    suspend operator fun invoke() {
        subMachine.superMachine.process(ShowAdHocMessage("Servers are busy"))
    }
}
