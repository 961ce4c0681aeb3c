/*
 * Escalates a server failure from a sub-machine to its parent machine, tagged with the failing
 * operation's id.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.SubMachine
import kotlin.UInt

class ServerFailureAction(val subMachine: SubMachine<*>, val operationId: UInt) {
    suspend operator fun invoke() {
        subMachine.superMachine.process(ServerFailure(operationId))
    }
}
