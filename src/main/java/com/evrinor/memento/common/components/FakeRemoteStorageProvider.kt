/*
 * Keeps remote storage controllers, their credential records and one records hash in memory,
 * wherever a RemoteStorageProvider is needed. addStorageController fills both maps under the same
 * id, and the lookups read them. The credential and name update calls change nothing.
 */
package com.evrinor.memento.common.components

import com.evrinor.common.model.AuthorizationAndRefreshToken
import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.memento.common.usecase.remote_storage.RemoteStorageProviderRecord

class FakeRemoteStorageProvider: RemoteStorageProvider {
    private val storageControllerMap: MutableMap<String, RemoteStorageController> = mutableMapOf()
    /**
     * Written only by addStorageController. removeAccount and reset do not remove entries here, so
     * a record can still be read after its controller is gone.
     */
    private val storageControllerTokenMap: MutableMap<String, RemoteStorageProviderRecord> = mutableMapOf()
    private var currentHash: HashedData? = null

    override fun addStorageController(
        storageControllerId: String,
        credentials: RemoteStorageProviderRecord
    ) {
        // Each id gets a FakeStorageController; adding an id again replaces its controller and its
        // record.
        storageControllerMap[storageControllerId] =
            FakeStorageController(storageId = storageControllerId)

        storageControllerTokenMap[storageControllerId] = credentials
    }

    override fun updateStorageControllerCredentials(
        storageControllerId: String,
        credentials: AuthorizationAndRefreshToken
    ) {
    }

    override fun updateStorageControllerName(storageControllerId: String, newName: String) {
    }

    override fun getStorageController(storageControllerId: String): StorageController? {
        // Returns null for an unknown id.
        return storageControllerMap[storageControllerId]
    }

    override fun listStorageIds(): Set<String> {
        return storageControllerMap.keys
    }

    override fun getAllControllers(): List<RemoteStorageController> {
        return storageControllerMap.values.toList()
    }

    override fun removeAccount(storageControllerId: String) {
        storageControllerMap.remove(storageControllerId)
    }

    override fun getCurrentRecordForStorageController(storageControllerId: String): RemoteStorageProviderRecord {
        // Throws NullPointerException when no record was added for the id.
        return storageControllerTokenMap[storageControllerId]!!
    }

    override fun getCurrentRecordsHash(): HashedData {
        // Returns a new empty HashedData until a hash has been stored, so callers never get null.
        return currentHash ?: HashedData(UByteArray(0), 0)
    }

    override fun updateCurrentRecordsHash(hash: HashedData) {
        currentHash = hash
    }

    override fun reset() {
        storageControllerMap.clear()
        // After reset, getCurrentRecordsHash returns an empty HashedData, as it does before any
        // update.
        currentHash = HashedData(UByteArray(0), 0)
    }
}
