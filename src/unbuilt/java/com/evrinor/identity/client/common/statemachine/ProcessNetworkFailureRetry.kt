/*
 * Builds a NetworkFailure from the non-null operationId, just as processNetworkFailure does, and
 * forwards it to superMachine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.SubMachine

public suspend fun SubMachine.processNetworkFailureRetry(operationId: UInt) {
    this.superMachine.process(NetworkFailure(operationId))
}
