/*
 * Sends a NetworkFailure event carrying operationId to the super-machine for processing.
 */
package com.evrinor.common.statemachine

import kotlin.UInt

internal suspend fun SubMachine<*>.notifyUseCaseNetworkFailure(operationId: UInt) {
    val event = NetworkFailure(operationId)
    superMachine.process(event)
}
