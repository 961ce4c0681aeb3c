/*
 * Forwards a network failure carrying the operation id from this sub-machine to its super machine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.SubMachine

private suspend fun SubMachine.processNetworkFailure(operationId: UInt) {
    this.superMachine.process(NetworkFailure(operationId))
}
