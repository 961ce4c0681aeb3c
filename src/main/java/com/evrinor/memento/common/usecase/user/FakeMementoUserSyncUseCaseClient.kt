/*
 * Holds sync state in memory. getGeneralSyncState returns whatever syncState and transmittableHash
 * hold now. updateGeneralSyncState overwrites syncState, so the next get returns it;
 * transmittableHash changes only by direct assignment.
 */
package com.evrinor.memento.common.usecase.user

import com.evrinor.common.model.general.TransmittableHash
import com.evrinor.crypto.ppe.hash.HashedData

class FakeMementoUserSyncUseCaseClient : MementoUserSyncUseCase.MementoUserSyncUseCaseClient {
    var syncState: MementoUserSyncState = MementoUserSyncState()
    var transmittableHash: TransmittableHash =
        TransmittableHash(HashedData(ubyteArrayOf(), 0))

    override suspend fun getGeneralSyncState(): Pair<MementoUserSyncState, TransmittableHash> {
        return Pair(syncState, transmittableHash)
    }

    override suspend fun updateGeneralSyncState(syncState: MementoUserSyncState) {
        this.syncState = syncState
    }
}
