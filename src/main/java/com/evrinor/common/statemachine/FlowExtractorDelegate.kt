/*
 * Read-only delegate on a Flow<SuperState>. Each property read runs the extractor on that flow, so
 * a derived sub-state flow is built on every access.
 */
package com.evrinor.common.statemachine

import kotlinx.coroutines.flow.Flow
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FlowExtractorDelegate<SUBSTATE : State>(val extractor: (Flow<SuperState>) -> Flow<SUBSTATE>) :
    ReadOnlyProperty<Flow<SuperState>, Flow<SUBSTATE>> {
    override operator fun getValue(thisRef: Flow<SuperState>, property: KProperty<*>): Flow<SUBSTATE> {
        return extractor(thisRef)
    }
}
