/*
 * Reports a network failure for the given operation id to the sub-machine's super machine, passing
 * operationId through unchanged.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.SubMachine
import kotlin.UInt
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.sendNetworkFailure(subMachine: SubMachine, operationId: UInt) {
    subMachine.superMachine.process(NetworkFailure(operationId))
}
