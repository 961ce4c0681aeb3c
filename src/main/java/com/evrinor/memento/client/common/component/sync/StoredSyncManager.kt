/*
 * Defines storage for the last synced user state with its hash, a read and an in-place update of
 * the configuration held in that state, and a reset that clears both.
 */
package com.evrinor.memento.client.common.component.sync

import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.memento.common.usecase.user.ClientConfiguration
import com.evrinor.memento.common.usecase.user.MementoUserSyncState

interface StoredSyncManager {

    fun updateStoredSync(mementoUserSyncState: MementoUserSyncState, hash: HashedData)
    fun getLastStoredSync(): Pair<MementoUserSyncState?, HashedData?>
    fun getStoredConfiguration(): ClientConfiguration?
    fun updateStoredConfiguration(clientConfiguration: ClientConfiguration)
    fun reset()

}
