/*
 * Flow that, on each collect, maps every upstream SuperState through a new
 * MementoUserStateMachineExtractorCollector.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.SuperState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MementoUserStateMachineExtractorFlow(private val upstream: Flow<SuperState>, private val identifier: String): Flow<MementoUserState> {
    override suspend fun collect(collector: FlowCollector<MementoUserState>) {
        // Returns only when upstream finishes or throws.
        upstream.collect(MementoUserStateMachineExtractorCollector(collector, identifier))
    }

}
