/*
 * Immutable, serializable state of the memento user sub-machine, whose operation tracking can be
 * replaced through the shared HasOperations contract.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.HasOperations
import com.evrinor.common.statemachine.State
import com.evrinor.common.statemachine.SubMachineOperationTracking
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.model.MementoUser
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Defaults give a state with no user, both sync times at Instant.DISTANT_PAST (earlier than any
 * real instant) and onboarding not done.
 */
@Serializable
data class MementoUserState(
    val mementoUser: MementoUser? = null,
    val lastGeneralSyncAt: Instant = Instant.DISTANT_PAST,
    val lastRemoteStorageCredentialsSync: Instant = Instant.DISTANT_PAST,
    val onboardingDone: Boolean = false,
    override val operations: SubMachineOperationTracking<MementoUserOperationType> = SubMachineOperationTracking(
        MementoStrings.mementoUserSubMachineStrings.operationsLabel
    ),
) : State, HasOperations<MementoUserOperationType, MementoUserState> {
    override fun updateOperations(newOperations: SubMachineOperationTracking<*>): MementoUserState {
        // The type argument is erased at runtime, so this cast checks only the tracking class;
        // copy keeps every other field unchanged.
        return this.copy(operations = newOperations as SubMachineOperationTracking<MementoUserOperationType>)
    }
}
