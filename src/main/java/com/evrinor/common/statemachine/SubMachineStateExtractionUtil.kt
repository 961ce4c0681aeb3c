package com.evrinor.common.statemachine

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Looks up a sub-machine state by the simple class name of SUBSTATE, so two state classes with the
 * same simple name in different packages share one key. Presence is checked once against the
 * current state only; later emissions are cast without checking.
 */
inline fun <reified SUBSTATE> createExtractedStateFromStateMachineFlowByIdentifier(): (StateMachine) -> Flow<SUBSTATE> =
{ stateMachine: StateMachine ->
    val identifier = SUBSTATE::class.simpleName!!
    if (stateMachine.currentState().submachineStates.containsKey(identifier)) {
        stateMachine.stateChangeFlow().map {
            // A missing key yields null, and the unchecked generic cast lets it through.
            it.submachineStates[identifier] as SUBSTATE
        }
    } else {
        throw RuntimeException("$identifier state not found in super state.")
    }
}

inline fun <reified SUBSTATE> createStateExtractorByIdentifier(): (SuperState) -> SUBSTATE = { state ->
    val identifier = SUBSTATE::class.simpleName!!
    if (state.submachineStates.containsKey(identifier)) {
        state.submachineStates[identifier] as SUBSTATE
    } else {
        throw RuntimeException("$identifier state not found in super state.")
    }
}

inline fun <reified SUBSTATE> createExtractedStateFlowByIdentifier(): (Flow<SuperState>) -> Flow<SUBSTATE> =
{ superStateFlow: Flow<SuperState> ->
    val identifier = SUBSTATE::class.simpleName!!
    superStateFlow.map {
        // Unlike the machine variant, every emission is checked, so the flow fails mid-stream if a
        // super state lacks the key.
        if (it.submachineStates.containsKey(identifier)) {
            it.submachineStates[identifier] as SUBSTATE
        } else {
            throw RuntimeException("$identifier state not found in super state.")
        }
    }
}

inline fun <reified SUBSTATE> flowExtractor(): (Flow<SuperState>) -> Flow<SUBSTATE> =
    createExtractedStateFlowByIdentifier<SUBSTATE>()
