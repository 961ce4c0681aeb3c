/*
 * Checks a property's name once, when the property is bound with by, and then returns a separate
 * delegate that does the reads. The check runs again for each property that uses a provider.
 */
package com.evrinor.common.statemachine

import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class StateExtractorDelegateProvider<SUBSTATE : State>(
    val substateClassName: String,
    val extractor: SuperState.() -> SUBSTATE
) : PropertyDelegateProvider<Any?, ReadOnlyProperty<SuperState, SUBSTATE>> {

    override fun provideDelegate(
        thisRef: Any?,
        property: KProperty<*>
    ): ReadOnlyProperty<SuperState, SUBSTATE> {
        // Validates the delegated property's name against the substate class name
        checkName(substateClassName, property.name)
        // A new delegate is created for each bound property, and it shares this provider's
        // extractor.
        return StateExtractorDelegate(extractor)
    }
}
