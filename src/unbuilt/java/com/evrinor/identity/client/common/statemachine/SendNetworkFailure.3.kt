/*
 * Forwards a network failure for the given operation id to the super machine, with a null second
 * argument.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.SubMachine
import kotlin.UInt

suspend fun SubMachine.sendNetworkFailure(operationId: UInt) {
    this.superMachine.process(NetworkFailure(operationId, null))
}
