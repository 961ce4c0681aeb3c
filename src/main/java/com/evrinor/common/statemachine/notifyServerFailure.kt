/*
 * Reports a server failure for operationId to the super-machine as a ServerFailure event.
 */
package com.evrinor.common.statemachine

import kotlin.UInt

internal suspend fun SubMachine<*>.notifyServerFailure(operationId: UInt) {
    val event = ServerFailure(operationId)
    superMachine.process(event)
}
