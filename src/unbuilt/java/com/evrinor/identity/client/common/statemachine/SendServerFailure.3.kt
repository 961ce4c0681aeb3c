/*
 * Forwards a server failure for the given operation id to the super machine, with a null second
 * argument.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.SubMachine
import kotlin.UInt

suspend fun SubMachine.sendServerFailure(operationId: UInt) {
    this.superMachine.process(ServerFailure(operationId, null))
}
