/*
 * Reports a network failure for operationId to the super-machine as a NetworkFailure event.
 */
package com.evrinor.common.statemachine

import kotlin.UInt

internal suspend fun SubMachine<*>.notifyNetworkFailure(operationId: UInt) {
    val event = NetworkFailure(operationId)
    superMachine.process(event)
}
