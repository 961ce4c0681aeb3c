/*
 * Returns the IdentityState stored in a SuperState's submachine map, keyed by the IdentityState
 * class's simple name.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SuperState

internal object IdentityStateExtractor {
    val identifier = IdentityState::class.simpleName!!
    operator fun invoke(superState : SuperState) : IdentityState {
        if (superState.submachineStates.containsKey(identifier)) {
            return superState.submachineStates[identifier] as IdentityState
        }
        else {
            // A missing key throws a RuntimeException instead of returning null.
            throw RuntimeException("${identifier} state not found in super state.")
        }
    }
}
