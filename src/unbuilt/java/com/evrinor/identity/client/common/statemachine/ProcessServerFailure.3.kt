/*
 * Forwards a server failure tagged with the operation id to this sub-machine's super machine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.SubMachine

private suspend fun SubMachine.processServerFailure(operationId: UInt) {
    this.superMachine.process(ServerFailure(operationId))
}
