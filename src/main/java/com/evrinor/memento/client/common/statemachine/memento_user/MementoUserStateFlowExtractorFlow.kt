/*
 * Flow that, on each collect, collects upstream through a new
 * MementoUserStateFlowExtractorCollector, so mapping and key checks run separately per collector.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.SuperState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MementoUserStateFlowExtractorFlow(private val upstream: Flow<SuperState>, private val identifier: String): Flow<MementoUserState> {
    override suspend fun collect(collector: FlowCollector<MementoUserState>) {
        // Suspends until upstream completes or throws.
        upstream.collect(MementoUserStateFlowExtractorCollector(collector, identifier))
    }

}
