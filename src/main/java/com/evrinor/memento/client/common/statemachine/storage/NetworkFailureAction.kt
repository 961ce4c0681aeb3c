/*
 * Escalates a network failure from a sub-machine to its parent machine, tagged with the failed
 * operation's id.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.SubMachine
import kotlin.UInt

class NetworkFailureAction(val subMachine: SubMachine<*>, val operationId: UInt) {
    suspend operator fun invoke() {
        subMachine.superMachine.process(NetworkFailure(operationId))
    }
}
