/*
 * Backs a read-only Flow property on a StateMachine by calling the stored extractor with the
 * owning machine on every read, so nothing is cached.
 */
package com.evrinor.common.statemachine

import kotlinx.coroutines.flow.Flow
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

public class StateMachineFlowExtractorDelegate<SUBSTATE: State> (
    val extractor: (StateMachine) -> Flow<SUBSTATE>
) : ReadOnlyProperty<StateMachine, Flow<SUBSTATE>> {

    override fun getValue(thisRef: StateMachine, property: KProperty<*>): Flow<SUBSTATE> {
        return extractor(thisRef)
    }
}
