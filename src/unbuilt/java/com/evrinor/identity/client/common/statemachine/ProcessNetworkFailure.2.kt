/*
 * Forwards a network failure for the given operation id to the enclosing superMachine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.SubMachine

private suspend fun SubMachine.processNetworkFailure(operationId: UInt) {
    superMachine.process(NetworkFailure(operationId))
}
