/*
 * Reports a server failure for the optional operation id by processing ServerFailure on the
 * superMachine.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.SubMachine

suspend fun handleServerFailure(machine: SubMachine<*>, operationId: UInt?) {
    machine.superMachine.process(ServerFailure(operationId))
}
