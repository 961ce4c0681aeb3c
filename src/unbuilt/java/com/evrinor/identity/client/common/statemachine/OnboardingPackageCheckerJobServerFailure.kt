/*
 * Sends a ServerFailure event for the held operation id to the sub-machine's parent; invoke is a
 * suspending extension needing a CoroutineScope receiver.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.SubMachine
import kotlin.UInt
import kotlinx.coroutines.CoroutineScope

class OnboardingPackageCheckerJobServerFailure(
        private val subMachine: SubMachine,
        private val operationId: UInt
) {
    suspend fun CoroutineScope.invoke() {
        subMachine.superMachine.process(ServerFailure(operationId))
    }
}
