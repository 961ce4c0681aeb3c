/*
 * Keeps encrypted sync state in memory, keyed by the user id's id string. updateGeneralSyncState
 * replaces any earlier entry for that user, and getGeneralSyncState throws MementoUserNoSyncState
 * until an update has stored one.
 */
package com.evrinor.memento.common.usecase.user

import com.evrinor.common.model.user.EvriNorUserId

class FakeMementoUserSyncUseCaseServer : MementoUserSyncUseCase.MementoUserSyncUseCaseServer {
    val syncStateMap: MutableMap<String, EncryptedMementoUserSyncState> =
        mutableMapOf()

    @Throws(MementoUserSyncUseCase.MementoUserNoSyncState::class)
    override fun getGeneralSyncState(userId: EvriNorUserId): EncryptedMementoUserSyncState {
        return syncStateMap[userId.id] ?: throw MementoUserSyncUseCase.MementoUserNoSyncState()
    }

    override fun updateGeneralSyncState(
        userId: EvriNorUserId,
        syncState: EncryptedMementoUserSyncState
    ) {
        syncStateMap[userId.id] = syncState
    }
}
