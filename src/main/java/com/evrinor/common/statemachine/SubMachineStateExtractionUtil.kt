/*
 * Builds property delegates that pull one substate, keyed by its class's simple name, out of a
 * SuperState's submachineStates map. The map can be read once from a SuperState, from each state a
 * StateMachine emits through stateChangeFlow, or from each value of a Flow<SuperState>. Each
 * public factory pairs the reified class name with a matching extractor lambda and hands both to a
 * delegate provider. checkName and checkFlowName require a property name derived from that class
 * name. A missing key makes every extractor throw RuntimeException.
 */
package com.evrinor.common.statemachine

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadOnlyProperty

fun checkName(className: String, propertyName: String) {
    // Only the first character is lowercased: "FooFirst" becomes "fooFirst", and an empty name
    // stays empty.
    val lowercasedSubstateName = className.mapIndexed { index, char ->
        if (index == 0) {
            char.lowercaseChar()
        } else {
            char
        }
    }.joinToString("")

    // The comparison is exact and case-sensitive, so a property named "foofirst" for class
    // FooFirst throws.
    if (lowercasedSubstateName != propertyName) {
        throw RuntimeException("Property name must be equal to substate class name with first letter lowercase\n" +
                "property name: $propertyName \n" +
                "prepared class name $lowercasedSubstateName" )
    }
}

/**
 * This works like checkName but expects the "Flow" suffix: class "FooFirst" requires a property
 * named "fooFirstFlow".
 */
fun checkFlowName(className: String, propertyName: String) {
    val lowercasedSubstateName = className.mapIndexed { index, char ->
        if (index == 0) {
            char.lowercaseChar()
        } else {
            char
        }
    }.joinToString("").plus("Flow")

    if (lowercasedSubstateName != propertyName) {
        throw RuntimeException("Property name must be equal to substate class name with first letter lowercase with suffix Flow \n" +
                "property name: $propertyName \n" +
                "prepared class name with suffix $lowercasedSubstateName" )
    }
}

inline fun <reified SUBSTATE> createStateExtractorByIdentifier(): (superState: SuperState) -> SUBSTATE {
    return { superState ->
        val identifier = SUBSTATE::class.simpleName!!
        // Checking containsKey first turns an absent entry into an error that names the missing
        // substate.
        if (superState.submachineStates.containsKey(identifier)) {
            superState.submachineStates[identifier] as SUBSTATE
        } else {
            throw RuntimeException("$identifier state not found in super state.")
        }
    }
}

/**
 * Extract substate by 'by stateExtractor<StateClass>()'.
 * An example:
 *
 * ```
 * val fooFirst by stateExtractor<FooFirst>()
 * ```
 * Property name has to be the same as State class name with first letter being lowercase
 */
inline fun <reified SUBSTATE: State> stateExtractor(): PropertyDelegateProvider<Any?, ReadOnlyProperty<SuperState, SUBSTATE>> {
    // Resolving the name here makes a class without a simple name fail when the delegate is
    // created, not on first read.
    return StateExtractorDelegateProvider(
        SUBSTATE::class.simpleName ?: throw RuntimeException("Anonymous class"),
        createStateExtractorByIdentifier()
    )
}

inline fun <reified SUBSTATE> createExtractedStateFromStateMachineFlowByIdentifier(
): (stateMachine: StateMachine) -> Flow<SUBSTATE> {
    return { stateMachine ->
        val identifier = SUBSTATE::class.simpleName!!
        // Every emitted state is mapped, so one state lacking the key ends collection with the
        // exception.
        stateMachine.stateChangeFlow().map { state ->
            if (state.submachineStates.containsKey(identifier)) {
                state.submachineStates[identifier] as SUBSTATE
            } else {
                throw RuntimeException("$identifier state not found in super state.")
            }
        }
    }
}

inline fun <reified SUBSTATE: State> stateMachineExtractor(): PropertyDelegateProvider<Any?, StateMachineFlowExtractorDelegate<SUBSTATE>> {

    return StateMachineFlowExtractorDelegateProvider(
        SUBSTATE::class.simpleName ?: throw RuntimeException("Anonymous class"),
        createExtractedStateFromStateMachineFlowByIdentifier()
    )
}

inline fun <reified SUBSTATE> createExtractedStateFlowByIdentifier(
): (superStateFlow: Flow<SuperState>) -> Flow<SUBSTATE> {
    return {
        val identifier = SUBSTATE::class.simpleName!!
        // The mapping is lazy: no lookup happens until the returned flow is collected.
        it.map { state ->
            if (state.submachineStates.containsKey(identifier)) {
                state.submachineStates[identifier] as SUBSTATE
            } else {
                throw RuntimeException("$identifier state not found in super state.")
            }
        }
    }
}

/**
 * The resulting delegate exposes a substate flow derived from a Flow<SuperState> rather than from
 * a StateMachine.
 */
inline fun <reified SUBSTATE: State> flowExtractor(): PropertyDelegateProvider<Any?, FlowExtractorDelegate<SUBSTATE>> {
    return FlowExtractorDelegateProvider(
        SUBSTATE::class.simpleName ?: throw RuntimeException("Anonymous class"),
        createExtractedStateFlowByIdentifier()
    )
}
