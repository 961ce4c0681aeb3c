/*
 * Looks up the MementoUserState stored in a SuperState's submachineStates, keyed by that class's
 * simple name.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.SuperState

object MementoUserStateExtractor: (SuperState) -> MementoUserState {
    override fun invoke(it: SuperState): MementoUserState {
        val identifier = MementoUserState::class.simpleName!!
        return if (it.submachineStates.containsKey(identifier)) {
            it.submachineStates[identifier] as MementoUserState
        } else {
            // An absent key ends in a RuntimeException naming the key.
            throw RuntimeException("$identifier state not found in super state.")
        }
    }
}
