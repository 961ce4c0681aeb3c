/*
 * Lazy IdentityState flow over a SuperState state-change flow, as returned by
 * IdentityStateMachineExtractor.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SuperState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class IdentityStateMachineFlow(
    private val identifier : String,
    private val upstream : Flow<SuperState>
    ) : Flow<IdentityState> {
    override suspend fun collect(collector: FlowCollector<IdentityState>) {
        // Each collect builds its own IdentityStateMachineCollector around the caller's collector
        // and drives the upstream flow through it.
        val identityStateMachineCollector = IdentityStateMachineCollector<SuperState>(collector, identifier)
        upstream.collect(identityStateMachineCollector)
    }

}
