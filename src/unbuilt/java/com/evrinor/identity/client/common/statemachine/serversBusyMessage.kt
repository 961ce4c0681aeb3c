/*
 * Asks the super machine to process an ad hoc message saying the servers are busy.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine

internal suspend fun serversBusyMessage(machine: SubMachine) {
    machine.superMachine.process(ShowAdHocMessage("Servers are busy"))
}
