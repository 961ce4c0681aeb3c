/*
 * Wraps a failed operation's id in ServerFailure and forwards it to the super machine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.SubMachine
import kotlin.UInt

suspend fun SubMachine.reportServerFailure(operationId: UInt) {
    superMachine.process(ServerFailure(operationId))
}
