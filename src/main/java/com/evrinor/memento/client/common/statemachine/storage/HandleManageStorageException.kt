/*
 * Turns a failed remote-storage credentials call into an event for the parent state machine, keyed
 * by storageId and operationId. A missing storage counts as a successful removal and a missing
 * user as a failed one. An unauthorized user id is printed and rethrown. Client or server errors
 * send no event.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.memento.common.usecase.remote_storage.ManageRemoteStorageCredentialsUseCaseException
import com.evrinor.memento.common.usecase.remote_storage.StorageDoesntExist
import com.evrinor.memento.common.usecase.remote_storage.UnathorizedUserId
import com.evrinor.memento.common.usecase.remote_storage.UserDoesntExist

internal suspend fun handleManageStorageException(
    machine: UserFileStorageSubMachine,
    storageId: String,
    operationId: UInt,
    exception: UseCaseUnionException
) {
    // Only this use-case branch sends events; the client and server branches below return without
    // any reply for this operation.
    val e = exception.useCaseException
    if (e != null) {
        when (e as ManageRemoteStorageCredentialsUseCaseException) {
            is StorageDoesntExist,
            -> {
                //Storage id can't be found, let's not make the process fail, and let's continue
                //with an empty hash
                val newHash = HashedData(UByteArray(0), 0)
                machine.superMachine.process(
                    RemoveStorageSuccess(
                        storageId,
                        newHash,
                        operationId
                    )
                )
            }

            is UnathorizedUserId,
            -> {
                // The trace is printed first, but the exception still reaches the caller and no
                // removal event is sent.
                e.printStackTrace()
                throw e
            }

            is UserDoesntExist,
            -> {
                // Unlike a missing storage, a missing user reports a failed removal, which carries
                // no hash.
                machine.superMachine.process(
                    RemoveStorageFailure(
                        storageId,
                        operationId
                    )
                )
            }

            else -> throw e
        }
    } else if (exception.commonClientException != null) {
        //Client errors are ignored here
    } else if (exception.commonServerException != null) {
        //Server errors are ignored here
    } else {
        //Should never happen
        throw RuntimeException("Unexpected!")
    }

}
