/*
 * Builds a flow of IdentityState from a StateMachine. It first checks that the current state holds
 * the identity entry, then wraps the machine's state-change flow.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.StateMachine
import kotlinx.coroutines.flow.Flow

internal object IdentityStateMachineExtractor {
    val identifier = IdentityState::class.simpleName!!
    operator fun invoke(stateMachine : StateMachine) : Flow<IdentityState> {
        // Only the current state is checked here; later states are cast without any check.
        if (stateMachine.currentState().submachineStates.containsKey(identifier)) {
            return IdentityStateMachineFlow(identifier, stateMachine.stateChangeFlow())
        }
        else {
            throw RuntimeException("${identifier} state not found in super state.")
        }
    }
}
