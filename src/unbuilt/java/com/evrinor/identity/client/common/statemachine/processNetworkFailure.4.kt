/*
 * Forwards a NetworkFailure event carrying the operation id to the sub machine's super machine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.SubMachine

internal suspend fun processNetworkFailure(
    machine: SubMachine,
    operationId: UInt
) {
    machine.superMachine.process(NetworkFailure(operationId))
}
