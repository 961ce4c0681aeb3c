/*
 * Renames one storage account record on the server and reports the result.
 */
package com.evrinor.memento.client.common.statemachine.storage

/**
 * Renames the remote record on the memento server (PATCH) and passes the new records hash on; an
 * unknown id throws.
 */
internal suspend fun UserFileStorageSubMachine.renameStorageRecord(
    containsStorageId: Boolean,
    storageId: String,
    newName: String,
    operationId: UInt
) {
    if (containsStorageId) {
        // Only remoteStorageMementoName changes; every other field comes from the current local
        // record.
        val renamedRecord = remoteStorageProvider.getCurrentRecordForStorageController(storageId)
            .copy(remoteStorageMementoName = newName)
        val newHash = manageRemoteStorageCredentialsUseCaseClient.renameRemoteStorageProviderRecord(storageId, renamedRecord)
        superMachine.process(RenameStorageSuccess(storageId, newHash, operationId, newName))
    } else {
        // Reached when containsStorageId is false; nothing is sent to the server.
        throw RuntimeException("No storage with id $storageId")
    }
}
