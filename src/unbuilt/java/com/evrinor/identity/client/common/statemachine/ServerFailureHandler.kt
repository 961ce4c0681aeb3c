/*
 * Reports a server failure by passing superMachine a ServerFailure event tagged with the operation
 * id.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.SubMachine

import kotlin.UInt

suspend fun SubMachine.ServerFailureHandler(operationId: UInt) {
    superMachine.process(ServerFailure(operationId))
}
