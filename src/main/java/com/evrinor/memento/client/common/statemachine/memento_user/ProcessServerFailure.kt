package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.SubMachine

import kotlin.UInt

/**
 * Reports a server failure for the given operation to the super machine.
 */
class ProcessServerFailure(private val subMachine: SubMachine<*>, private val operationId: UInt) {
    suspend fun run() {
        subMachine.superMachine.process(ServerFailure(
            operationId = operationId
        ))
    }
}
