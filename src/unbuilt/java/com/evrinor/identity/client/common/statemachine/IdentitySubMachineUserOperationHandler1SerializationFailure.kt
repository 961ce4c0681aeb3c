/*
 * Sends SerializationFailure, with no operationId attached, to the sub-machine's superMachine each
 * time the handler is invoked.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.SubMachine

class IdentitySubMachineUserOperationHandler1SerializationFailure(
    private val subMachine: SubMachine
) {
    suspend operator fun invoke() {
        subMachine.superMachine.process(SerializationFailure)
    }
}
