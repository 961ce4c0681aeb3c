/*
 * Forwards a server failure for the given operation id to the sub-machine's super machine for
 * processing.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.SubMachine
import kotlin.UInt
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.sendServerFailure(subMachine: SubMachine, operationId: UInt) {
    subMachine.superMachine.process(ServerFailure(operationId))
}
