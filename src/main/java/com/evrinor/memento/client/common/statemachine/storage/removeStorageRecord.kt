/*
 * Deletes a remote storage provider record and reports RemoveStorageSuccess with the hash that the
 * delete returns. One overload takes the storage id from a failed OAuth token and treats an
 * already missing storage as removed. The other deletes only when the caller says the id is known,
 * and tags the result with its operation id.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.memento.common.usecase.remote_storage.AccountLimitReached
import com.evrinor.memento.common.usecase.remote_storage.ManageRemoteStorageCredentialsUseCaseException
import com.evrinor.memento.common.usecase.remote_storage.StorageDoesntExist
import com.evrinor.memento.common.usecase.remote_storage.UnathorizedUserId
import com.evrinor.memento.common.usecase.remote_storage.UserDoesntExist

suspend fun UserFileStorageSubMachine.removeStorageRecord(action: ManageStorageAction) {
    val removedStorageId = (action as OAuthTokenRefreshFailed).failedToken.mementoStorageId
    val newHash = try {
        manageRemoteStorageCredentialsUseCaseClient.deleteRemoteStorageProviderRecord(removedStorageId)
    } catch (exception: UseCaseUnionException) {
        // Unwraps the union: client and server exceptions are rethrown unchanged, an empty union
        // becomes a RuntimeException, and a use-case exception is cast to the credentials type.
        val useCaseException =
            (exception.useCaseException ?: exception.commonClientException?.let { throw it }
                    ?: exception.commonServerException?.let { throw it } ?: throw RuntimeException("Unexpected!"))
                    as ManageRemoteStorageCredentialsUseCaseException
        // AccountLimitReached, UserDoesntExist and UnathorizedUserId propagate, while
        // StorageDoesntExist yields an empty HashedData with 0, so success is still reported.
        when (useCaseException) {
            is AccountLimitReached -> throw useCaseException
            is StorageDoesntExist -> HashedData(UByteArray(0), 0)
            is UserDoesntExist -> {
                logger.warn("User doesn't exist when removing invalid token/remote storage")
                throw useCaseException
            }
            is UnathorizedUserId -> {
                logger.warn("Invalid user id when removing invalid token/remote storage")
                throw useCaseException
            }
        }
    }
    superMachine.process(RemoveStorageSuccess(removedStorageId, newHash, null))
}

internal suspend fun UserFileStorageSubMachine.removeStorageRecord(
    containsStorageId: Boolean,
    storageId: String,
    operationId: UInt
) {

    // An unknown id throws before the client is called, so nothing is deleted or processed.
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
