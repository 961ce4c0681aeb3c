/*
 * Builds a ServerFailure from the operation id and hands it to the super machine, as
 * sendServerFailure does.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.SubMachine
import kotlin.UInt

suspend fun SubMachine.sendServerFailureAgain(operationId: UInt) {
    superMachine.process(ServerFailure(operationId))
}
