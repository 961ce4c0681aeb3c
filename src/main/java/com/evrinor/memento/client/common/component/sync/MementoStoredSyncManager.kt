/*
 * Keeps the last synced user state and its hash in two properties delegated to
 * encryptedWhenPersisted on the given EncryptionPersistor, each with a null initial value and its
 * own nullable serializer. Every read and write of these fields goes through those delegates.
 * updateStoredSync sets state and hash together, while updateStoredConfiguration rewrites only the
 * configuration inside the existing state and leaves the hash untouched.
 */
package com.evrinor.memento.client.common.component.sync

import com.evrinor.common.components.EncryptionPersistor
import com.evrinor.common.components.encryptedWhenPersisted
import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.generated.serialization.versioned.evrinor_crypto.HashedDataDataModelMarkerNullableSerializer
import com.evrinor.generated.serialization.versioned.memento_common.MementoUserSyncStateDataModelMarkerNullableSerializer
import com.evrinor.memento.common.usecase.user.ClientConfiguration
import com.evrinor.memento.common.usecase.user.MementoUserSyncState
import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory

class MementoStoredSyncManager(persistor: EncryptionPersistor): StoredSyncManager {
    private var syncState: MementoUserSyncState? by persistor.encryptedWhenPersisted(
        initialValue = { null },
        customSerialization = null,
        specificSerializer = MementoUserSyncStateDataModelMarkerNullableSerializer
    )

    private var syncStateHash: HashedData? by persistor.encryptedWhenPersisted(
        initialValue = { null },
        customSerialization = null,
        specificSerializer = HashedDataDataModelMarkerNullableSerializer
    )

    override fun getStoredConfiguration(): ClientConfiguration? {
        return syncState?.configuration
    }

    override fun updateStoredConfiguration(clientConfiguration: ClientConfiguration) {
        // Updating is only allowed after updateStoredSync has set a state; with no state there is
        // nothing to copy the configuration into, so this throws.
        if(syncState == null) {
            throw RuntimeException("Client configuration update attemped when sync state is null")
        }
        // The copy keeps every other field of the state, and the hash stays as passed to the last
        // updateStoredSync.
        syncState = syncState?.copy(
            configuration = clientConfiguration
        )
    }

    override fun updateStoredSync(mementoUserSyncState: MementoUserSyncState, hash: HashedData) {
        this.syncState = mementoUserSyncState
        this.syncStateHash = hash
    }

    override fun getLastStoredSync(): Pair<MementoUserSyncState?, HashedData?> {
        return Pair(this.syncState ,this.syncStateHash)
    }

    /**
     * Clearing both means getLastStoredSync returns (null, null) and updateStoredConfiguration
     * throws until the next updateStoredSync.
     */
    override fun reset() {
        syncState = null
        syncStateHash = null
    }

    companion object {
        val logger: Logger = LoggerFactory.createLogger("MementoClientConfigurationManager")
    }


}
