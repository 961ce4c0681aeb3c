/*
 * Does the same as NetworkFailureHandler: passes a NetworkFailure for the operation id to
 * superMachine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.SubMachine

import kotlin.UInt

suspend fun SubMachine.NetworkFailureHandlerAlt(operationId: UInt) {
    superMachine.process(NetworkFailure(operationId))
}
