/*
 * Delegate provider that runs checkFlowName once, when the delegate is created, passing the
 * sub-state class name and the declared property name. It then returns a FlowExtractorDelegate
 * built around the same extractor.
 */
package com.evrinor.common.statemachine

import kotlinx.coroutines.flow.Flow
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

class FlowExtractorDelegateProvider<SUBSTATE : State>(
    val substateClassName: String,
    val extractor: (Flow<SuperState>) -> Flow<SUBSTATE>
) : PropertyDelegateProvider<Any?, FlowExtractorDelegate<SUBSTATE>> {
    override operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): FlowExtractorDelegate<SUBSTATE> {
        checkFlowName(substateClassName, property.name)
        return FlowExtractorDelegate(extractor)
    }
}
