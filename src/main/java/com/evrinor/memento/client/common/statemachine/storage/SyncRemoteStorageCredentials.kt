/*
 * Compares this device's remote storage records with the server's by hash. On a mismatch it
 * applies removals and renames locally, reports all changes and then signals completion.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.client.common.statemachine.memento_user.SyncComplete

/**
 * Brings this device's remote storage records in line with the memento server. Only when the
 * records hash differs are the records retrieved and compared with the local ones: removed and
 * renamed accounts are applied here, new accounts wait for the user to authorize them, and
 * StorageSyncChange lists the changes for review. Ends with SyncComplete for the credentials.
 */
internal suspend fun UserFileStorageSubMachine.syncRemoteStorageCredentials(operationId: UInt) {
    val serverHash = manageRemoteStorageCredentialsUseCaseClient.getCurrentRemoteStorageRecordsHash().hash
    if (serverHash != remoteStorageProvider.getCurrentRecordsHash()) {
        val serverRecords = manageRemoteStorageCredentialsUseCaseClient.retrieveRemoteStorageProviders()
        val localStorageIds = remoteStorageProvider.listStorageIds()
        // Example: with local ids {a, b} and server ids {b, c} where b was renamed, new is {c},
        // removed is {a} and updated is {b}. The hash is not stored, since c still waits.
        val newProviders = serverRecords.filterKeys { it !in localStorageIds }
        // Removed records are read before removeAccount runs below, so StorageSyncChange can still
        // carry them.
        val removedProviders = (localStorageIds - serverRecords.keys).associateWith {
            remoteStorageProvider.getCurrentRecordForStorageController(it)
        }
        // Only a differing name counts as an update; ids present on both sides with equal names
        // are left out.
        val updatedProviders = serverRecords.filter { (storageId, record) ->
            storageId in localStorageIds &&
                remoteStorageProvider.getCurrentRecordForStorageController(storageId).remoteStorageMementoName != record.remoteStorageMementoName
        }
        removedProviders.keys.forEach { remoteStorageProvider.removeAccount(it) }
        updatedProviders.forEach { (storageId, record) ->
            remoteStorageProvider.updateStorageControllerName(storageId, record.remoteStorageMementoName)
        }
        // The server hash is taken over only once no account waits for authorization, so the
        // next sync lists the waiting ones again.
        if (newProviders.isEmpty()) {
            remoteStorageProvider.updateCurrentRecordsHash(serverHash)
        }
        logger.debug("Storage sync: ${newProviders.size} new, ${updatedProviders.size} updated, ${removedProviders.size} removed")
        // When the hash differed but no record did, no change is reported.
        if (newProviders.isNotEmpty() || updatedProviders.isNotEmpty() || removedProviders.isNotEmpty()) {
            superMachine.process(StorageSyncChange(newProviders, updatedProviders, removedProviders))
        }
    }
    // Sent on every path, including when the hashes already matched.
    superMachine.process(SyncComplete(operationId, remoteStorageCredentials = true))
}
