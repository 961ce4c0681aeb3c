/*
 * Forwards a server failure tagged with the given operation id to the superMachine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.SubMachine

private suspend fun SubMachine.processServerFailure(operationId: UInt) {
    superMachine.process(ServerFailure(operationId))
}
