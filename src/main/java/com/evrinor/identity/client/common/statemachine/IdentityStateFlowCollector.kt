/*
 * Takes each SuperState emitted upstream, picks out its IdentityState entry and forwards it to the
 * downstream collector.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SuperState
import kotlinx.coroutines.flow.FlowCollector

internal class IdentityStateFlowCollector<T : Any>(
    val downstream : FlowCollector<IdentityState> ,
    val identifier : String
): FlowCollector<T> {
    override suspend fun emit(value: T) {
        // T is not checked at compile time, so any value that is not a SuperState fails this cast.
        val superState = value as SuperState
        if (superState.submachineStates.containsKey(identifier)) {
            val identityState = superState.submachineStates[identifier] as IdentityState
            downstream.emit(identityState)
        }
        else {
            // A missing entry throws inside emit, which ends the whole upstream collection.
            throw RuntimeException("${identifier} state not found in super state.")
        }
    }
}
