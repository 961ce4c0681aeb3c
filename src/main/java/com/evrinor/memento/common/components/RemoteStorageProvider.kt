package com.evrinor.memento.common.components

import com.evrinor.common.model.AuthorizationAndRefreshToken
import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.memento.common.usecase.remote_storage.RemoteStorageProviderRecord

/**
 * RemoteStorageController implementations are created once per storage controller and as such only handle a single
 * backup location. This is meant to give the storage controller necessary data, that should remain valid for the
 * lifetime of the storage controller.
 *
 * While StorageController itself does have a reference to StorageProvider, those data are only meant to be read once,
 * and changes are not observed.
 *
 * This interface provides "remote storage provider" controller implementations with necessary functionality to
 * dynamically add/configure new remote storage
 */
interface RemoteStorageProvider : StorageProvider {

    /**
     * Registers a new backup location under the given id, paired with its stored provider record.
     */
    fun addStorageController(storageControllerId: String, credentials: RemoteStorageProviderRecord)

    /**
     * Replaces only the tokens for an existing controller id; the rest of its record is kept.
     */
    fun updateStorageControllerCredentials(storageControllerId: String, credentials: AuthorizationAndRefreshToken)

    /**
     * Stores the hash of the current records so later reads can compare it via
     * getCurrentRecordsHash.
     */
    fun updateCurrentRecordsHash(hash: HashedData)
    fun getAllControllers(): List<RemoteStorageController>
    fun removeAccount(storageControllerId: String)
    fun getCurrentRecordForStorageController(storageControllerId: String): RemoteStorageProviderRecord
    fun updateStorageControllerName(storageControllerId: String, newName: String)
    fun getCurrentRecordsHash(): HashedData
    /**
     * Clears provider state; existing controllers keep whatever data they read at creation.
     */
    fun reset()
}
