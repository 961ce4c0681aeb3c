/*
 * Forwards a ServerFailure built from the non-null operationId to superMachine, just as
 * processServerFailure does.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.SubMachine

public suspend fun SubMachine.processServerFailureRetry(operationId: UInt) {
    this.superMachine.process(ServerFailure(operationId))
}
