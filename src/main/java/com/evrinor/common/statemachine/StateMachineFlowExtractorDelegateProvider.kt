/*
 * Creates the delegate for a property declared with `by`: provideDelegate first passes the
 * substate class name and the property's name to checkFlowName, then wraps the extractor in a
 * StateMachineFlowExtractorDelegate.
 */
package com.evrinor.common.statemachine

import kotlinx.coroutines.flow.Flow
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

public class StateMachineFlowExtractorDelegateProvider<SUBSTATE : State>(
    val substateClassName: String,
    val extractor: (StateMachine) -> Flow<SUBSTATE>
) : PropertyDelegateProvider<Any?, StateMachineFlowExtractorDelegate<SUBSTATE>> {

    override fun provideDelegate(
        thisRef: Any?,
        property: KProperty<*>
    ): StateMachineFlowExtractorDelegate<SUBSTATE> {
        // Runs once per property when the delegate is created, not on each read, so checkFlowName
        // is called before the flow is ever requested.
        checkFlowName(substateClassName, property.name)
        return StateMachineFlowExtractorDelegate<SUBSTATE>(extractor)
    }
}
