/*
 * Reports a server failure for the given operation id to the sub machine's super machine.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.SubMachine

internal suspend fun processServerFailure(machine: SubMachine<*>, operationId: UInt) {
    machine.superMachine.process(ServerFailure(operationId))
}
