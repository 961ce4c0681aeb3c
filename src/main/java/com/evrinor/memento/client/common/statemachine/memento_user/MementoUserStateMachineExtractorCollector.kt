/*
 * Collector that forwards the MementoUserState found under the identifier key of each SuperState,
 * casting it without first checking the key.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.SuperState
import kotlinx.coroutines.flow.FlowCollector

class MementoUserStateMachineExtractorCollector(private val downstream: FlowCollector<MementoUserState>, private val identifier: String): FlowCollector<SuperState> {
    override suspend fun emit(value: SuperState) {
        downstream.emit(value.submachineStates[identifier] as MementoUserState)
    }
}
