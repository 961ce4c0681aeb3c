/*
 * Wraps the nullable operationId, null included, in a ServerFailure event and hands it to
 * superMachine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.SubMachine

suspend fun SubMachine<*>.processServerFailure(operationId: UInt?) {
    superMachine.process(
        ServerFailure(operationId)
    )
}
