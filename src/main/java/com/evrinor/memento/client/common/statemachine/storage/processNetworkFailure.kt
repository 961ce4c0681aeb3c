/*
 * Forwards a network failure for the given operation id to the sub machine's super machine.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.SubMachine

internal suspend fun processNetworkFailure(machine: SubMachine<*>, operationId: UInt) {
    machine.superMachine.process(NetworkFailure(operationId))
}
