/*
 * Turns a flow of SuperState into a flow of MementoUserState by wrapping it in
 * MementoUserStateFlowExtractorFlow.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.SuperState
import kotlinx.coroutines.flow.Flow

public object MementoUserStateFlowExtractor : (Flow<SuperState>) -> Flow<MementoUserState> {
    override fun invoke(it: Flow<SuperState>): Flow<MementoUserState> {
        val identifier = MementoUserState::class.simpleName!!
        // Nothing is checked until the returned flow is collected.
        return MementoUserStateFlowExtractorFlow(it, identifier)
    }
}
