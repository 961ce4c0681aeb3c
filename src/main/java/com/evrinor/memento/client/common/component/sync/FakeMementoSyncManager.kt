/*
 * Keeps the last sync state and its hash in plain in-memory fields, with the same behaviour as
 * MementoStoredSyncManager but no persistor, so the values last only as long as this instance.
 */
package com.evrinor.memento.client.common.component.sync

import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.memento.common.usecase.user.ClientConfiguration
import com.evrinor.memento.common.usecase.user.MementoUserSyncState

class FakeMementoSyncManager: StoredSyncManager {
    private var syncState: MementoUserSyncState? = null
    private var syncStateHash: HashedData? = null
    override fun getStoredConfiguration(): ClientConfiguration? {
        return syncState?.configuration
    }

    override fun updateStoredConfiguration(clientConfiguration: ClientConfiguration) {
        // A configuration update needs a state already set by updateStoredSync, so it throws
        // rather than creating a state from the configuration alone.
        if(syncState == null) {
            throw RuntimeException("Client configuration update attemped when sync state is null")
        }
        syncState = syncState?.copy(
            configuration = clientConfiguration
        )
    }

    override fun updateStoredSync(mementoUserSyncState: MementoUserSyncState, hash: HashedData) {
        this.syncState = mementoUserSyncState
        this.syncStateHash = hash
    }

    /**
     * Either side of the pair is null until the first updateStoredSync, and again after reset.
     */
    override fun getLastStoredSync(): Pair<MementoUserSyncState?, HashedData?> {
        return Pair(this.syncState ,this.syncStateHash)
    }

    override fun reset() {
        syncState = null
        syncStateHash = null
    }

}
