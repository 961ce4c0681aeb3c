/*
 * Reports a network failure upward by passing a NetworkFailure to the sub machine's super machine.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.SubMachine

import kotlin.UInt

class ProcessNetworkFailure(private val subMachine: SubMachine<*>, private val operationId: UInt) {
    /**
     * Each call sends the same operationId that was given at construction.
     */
    suspend fun run() {
        subMachine
            .superMachine
            .process(
                NetworkFailure(
                    operationId = operationId
                )
            )
    }
}
