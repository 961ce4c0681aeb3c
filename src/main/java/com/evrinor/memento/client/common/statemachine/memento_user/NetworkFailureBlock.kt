/*
 * Sends the super machine of the sub-machine a NetworkFailure event carrying the stored operation
 * id each time it is invoked.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.SubMachine

class NetworkFailureBlock(private val subMachine: SubMachine<*>, private val operationId: UInt) {
    suspend operator fun invoke() {
        subMachine.superMachine.process(NetworkFailure(operationId))
    }
}
