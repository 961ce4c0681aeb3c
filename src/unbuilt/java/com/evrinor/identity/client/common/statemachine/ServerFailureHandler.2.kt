/*
 * When invoked, sends the parent machine a ServerFailure event tagged with the operation id given
 * at construction.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.SubMachine
import kotlinx.coroutines.CoroutineScope
import kotlin.UInt

/**
 * Both properties are public vals, so callers can read back the machine and the id.
 */
class ServerFailureHandler(val subMachine: SubMachine, val operationId: UInt) {
    suspend operator fun invoke(scope: CoroutineScope) {
        subMachine.superMachine.process(ServerFailure(operationId = operationId))
    }

}
