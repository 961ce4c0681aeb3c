/*
 * Turns a flow of SuperState values into a flow of IdentityState. Each collect wraps the caller's
 * collector and collects upstream through that wrapper.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SuperState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class IdentityStateFlow(
    private val identifier : String,
    private val upstream : Flow<SuperState>
) : Flow<IdentityState> {
    override suspend fun collect(collector: FlowCollector<IdentityState>) {
        // A new wrapper is built for each collection, so separate collectors share no state.
        val identityFlowCollector = IdentityStateFlowCollector<SuperState>(collector, identifier)
        upstream.collect(identityFlowCollector)
    }

}
