/*
 * Passes a network failure tagged with the operation id up to the sub-machine's super machine for
 * processing.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.SubMachine

private suspend fun SubMachine.processNetworkFailureAlt(operationId: UInt) {
    this.superMachine.process(NetworkFailure(operationId))
}
