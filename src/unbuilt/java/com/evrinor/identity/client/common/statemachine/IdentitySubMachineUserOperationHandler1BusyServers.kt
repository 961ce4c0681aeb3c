/*
 * Forwards a ShowAdHocMessage with the fixed text "Servers are busy" to the sub-machine's
 * superMachine when invoked.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine

class IdentitySubMachineUserOperationHandler1BusyServers(private val subMachine: SubMachine) {
    suspend operator fun invoke() {
        subMachine.superMachine.process(ShowAdHocMessage("Servers are busy"))
    }
}
