/*
 * Forwards a ServerFailure tagged with the caller's operation id to the super machine for
 * processing.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.SubMachine
import kotlin.UInt

suspend fun SubMachine.sendServerFailure(operationId: UInt) {
    superMachine.process(ServerFailure(operationId))
}
