/*
 * Reports a network failure to superMachine as a NetworkFailure event, passing the nullable
 * operationId through unchanged, null included.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.SubMachine

suspend fun SubMachine<*>.processNetworkFailure(operationId: UInt?) {
    superMachine.process(NetworkFailure(
        operationId = operationId
    ))
}
