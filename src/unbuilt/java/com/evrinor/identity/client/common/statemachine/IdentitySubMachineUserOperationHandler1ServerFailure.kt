/*
 * Reports a ServerFailure tagged with the operationId fixed at construction to the sub-machine's
 * superMachine whenever the handler is invoked.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.SubMachine

class IdentitySubMachineUserOperationHandler1ServerFailure(
    private val subMachine: SubMachine,
    private val operationId: UInt
) {
    suspend operator fun invoke() {
        subMachine.superMachine.process(ServerFailure(operationId))
    }
}
