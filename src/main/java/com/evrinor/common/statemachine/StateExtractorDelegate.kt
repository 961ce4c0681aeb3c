/*
 * Read-only delegate whose value is produced by running the stored extractor on the SuperState
 * that owns the property.
 */
package com.evrinor.common.statemachine

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class StateExtractorDelegate<SUBSTATE : State>(
    val extractor: SuperState.() -> SUBSTATE
) : ReadOnlyProperty<SuperState, SUBSTATE> {

    override fun getValue(ref: SuperState, prop: KProperty<*>): SUBSTATE {
        // Nothing is cached, so every read runs the extractor again.
        return extractor(ref)
    }
}
