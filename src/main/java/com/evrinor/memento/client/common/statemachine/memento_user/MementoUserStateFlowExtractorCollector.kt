/*
 * Collector that maps each upstream SuperState to its MementoUserState and passes it downstream.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.SuperState
import kotlinx.coroutines.flow.FlowCollector

class MementoUserStateFlowExtractorCollector(private val downstream: FlowCollector<MementoUserState>, private val identifier: String): FlowCollector<SuperState> {
    override suspend fun emit(value: SuperState) {
        // Checked on every emission, so any state without the key ends collection with a
        // RuntimeException thrown out of collect.
        if (value.submachineStates.containsKey(identifier)) {
            downstream.emit(value.submachineStates[identifier] as MementoUserState)
        } else {
            throw RuntimeException("$identifier state not found in super state.")
        }
    }
}
