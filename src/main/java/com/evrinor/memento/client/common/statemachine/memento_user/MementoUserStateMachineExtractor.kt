/*
 * Builds a MementoUserState flow from a StateMachine's stateChangeFlow, checking for the key once,
 * against currentState, at call time.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.StateMachine
import kotlinx.coroutines.flow.Flow

object MementoUserStateMachineExtractor: (StateMachine) -> Flow<MementoUserState> {
    override fun invoke(it: StateMachine): Flow<MementoUserState> {
        val identifier = MementoUserState::class.simpleName!!
        // States emitted later are not rechecked here; the collector only casts the map entry.
        return if (it.currentState().submachineStates.containsKey(identifier)) {
            MementoUserStateMachineExtractorFlow(it.stateChangeFlow(), identifier)
        } else {
            // Throws before any flow is built.
            throw RuntimeException("$identifier state not found in super state.")
        }
    }
}
