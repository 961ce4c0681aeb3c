/*
 * Reports a network failure by sending superMachine a NetworkFailure event carrying the given
 * operation id.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.SubMachine

import kotlin.UInt

suspend fun SubMachine.NetworkFailureHandler(operationId: UInt) {
    superMachine.process(NetworkFailure(operationId))
}
