/*
 * Forwards the IdentityState entry of each SuperState downstream without first checking that the
 * key exists.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SuperState
import kotlinx.coroutines.flow.FlowCollector

internal class IdentityStateMachineCollector<T : Any>(
    private val downstream : FlowCollector<IdentityState>,
    private val identifier : String
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val superState = value as SuperState
        // If the key is absent, the lookup yields null, this non-null cast throws, and collection
        // ends.
        val identityState = superState.submachineStates[identifier] as IdentityState
        downstream.emit(identityState)
    }

}
