package com.evrinor.common.statemachine

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Builds a function that picks the submachine state registered under the simple class name of [SUBSTATE].
 */
inline fun <reified SUBSTATE> createStateExtractorByIdentifier(): (SuperState) -> SUBSTATE = {
    val identifier = SUBSTATE::class.simpleName!!
    if (identifier in it.submachineStates) {
        // The key is only the simple name, so same-named classes in different packages share one
        // entry.
        it.submachineStates[identifier] as SUBSTATE
    } else {
        throw RuntimeException("$identifier state not found in super state.")
    }
}

/**
 * Builds a function that maps the state change flow of a state machine to the submachine state
 * registered under the simple class name of [SUBSTATE].
 */
inline fun <reified SUBSTATE> createExtractedStateFromStateMachineFlowByIdentifier(): (StateMachine) -> Flow<SUBSTATE> = {
    val identifier = SUBSTATE::class.simpleName!!
    if (identifier in it.currentState().submachineStates) {
        // Presence is checked once, against the current state when the flow is built; every later
        // emitted state must still hold this entry for the cast to succeed.
        it.stateChangeFlow().map { state -> state.submachineStates[identifier] as SUBSTATE }
    } else {
        throw RuntimeException("$identifier state not found in super state.")
    }
}

inline fun <reified SUBSTATE> stateExtractor(): (SuperState) -> SUBSTATE =
    createStateExtractorByIdentifier()

inline fun <reified SUBSTATE> stateMachineExtractor(): (StateMachine) -> Flow<SUBSTATE> =
    createExtractedStateFromStateMachineFlowByIdentifier()
