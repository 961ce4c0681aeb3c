/*
 * Wraps a SuperState flow in an IdentityStateFlow. Nothing checks for the identity entry until
 * values are emitted.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SuperState
import kotlinx.coroutines.flow.Flow

internal object IdentityStateFlowExtractor {
    val identifier = IdentityState::class.simpleName!!
    operator fun invoke(flow : Flow<SuperState>) : Flow<IdentityState> {
        return IdentityStateFlow(identifier, flow)
    }
}
