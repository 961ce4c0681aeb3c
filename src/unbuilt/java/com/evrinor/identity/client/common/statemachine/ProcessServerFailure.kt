/*
 * Wraps a non-null operationId in a ServerFailure event and passes it to superMachine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.SubMachine

public suspend fun SubMachine.processServerFailure(operationId: UInt) {
    this.superMachine.process(ServerFailure(operationId))
}
