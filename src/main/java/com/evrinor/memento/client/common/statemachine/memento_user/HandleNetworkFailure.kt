/*
 * Reports a network failure for the optional operation id by processing NetworkFailure on the
 * superMachine.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.SubMachine

suspend fun handleNetworkFailure(machine: SubMachine<*>, operationId: UInt?) {
    machine.superMachine.process(NetworkFailure(operationId))
}
