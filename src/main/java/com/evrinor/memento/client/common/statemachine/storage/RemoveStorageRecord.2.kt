package com.evrinor.memento.client.common.statemachine.storage

/**
 * Deletes the remote record and passes the returned hash to the super machine; an unknown id
 * throws.
 */
internal suspend fun UserFileStorageSubMachine.removeStorageRecord(
    containsStorageId: Boolean,
    storageId: String,
    operationId: UInt
) {

    if (containsStorageId) {

        val newHash =
            manageRemoteStorageCredentialsUseCaseClient.deleteRemoteStorageProviderRecord(
                storageId
            )
        superMachine.process(
            RemoveStorageSuccess(
                storageId,
                newHash,
                operationId
            )
        )
    } else {
        throw RuntimeException("No storage with id $storageId")
    }
}
