/*
 * Sends the ResetDevice object to the sub-machine's superMachine whenever this handler is invoked.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SubMachine

class IdentitySubMachineUserOperationHandler3ResetDevice(private val subMachine: SubMachine) {
    suspend operator fun invoke() {
        subMachine.superMachine.process(ResetDevice)
    }
}
