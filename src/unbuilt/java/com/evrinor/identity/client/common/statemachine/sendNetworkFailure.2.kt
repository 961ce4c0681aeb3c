/*
 * Forwards a NetworkFailure carrying the given operation id from this sub-machine to its super
 * machine.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.SubMachine
import kotlin.UInt

suspend fun SubMachine.sendNetworkFailure(operationId: UInt) {
    superMachine.process(NetworkFailure(operationId))
}
