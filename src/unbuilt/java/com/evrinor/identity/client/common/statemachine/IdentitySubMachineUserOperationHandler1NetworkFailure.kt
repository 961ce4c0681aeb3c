/*
 * Reports a NetworkFailure carrying the operationId given at construction to the sub-machine's
 * superMachine, suspending until process returns.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.SubMachine

class IdentitySubMachineUserOperationHandler1NetworkFailure(
    private val subMachine: SubMachine,
    private val operationId: UInt
) {
    suspend operator fun invoke() {
        subMachine.superMachine.process(NetworkFailure(operationId))
    }
}
