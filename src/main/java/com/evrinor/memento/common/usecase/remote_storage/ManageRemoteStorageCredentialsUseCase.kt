/*
 * Defines both sides of managing stored remote storage provider credentials as a single use case.
 * The server contract takes explicit user ids and encrypted records, and each change returns the
 * hash of the user's resulting collection. The client contract works on plaintext
 * RemoteStorageProviderRecord values for the current user and returns ids and hashes, so a client
 * can tell whether its local copy is in step with the server.
 */
package com.evrinor.memento.common.usecase.remote_storage

import com.evrinor.common.architecture.ClientUseCase
import com.evrinor.common.architecture.ServerUseCase
import com.evrinor.common.architecture.UseCase
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.model.general.TransmittableHash
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.crypto.ppe.hash.HashedData

object ManageRemoteStorageCredentialsUseCase : UseCase {
    /**
     * Rename takes the authorized user separately from the request, so an implementation can
     * compare it with the user id in the request.
     */
    interface ManageRemoteStorageCredentialsUseCaseServer: ServerUseCase {
        @Throws(UserDoesntExist::class)
        fun addRemoteStorageProviderRecord(addRemoteStorageRequest: AddRemoteStorageRequest): RegisteredProviderCredentialsIdAndCurrentHash
        fun getAllStorageProvidersRecords(userId: EvriNorUserId): EncryptedProvidersRecordsCollection
        @Throws(UserDoesntExist::class)
        fun deleteStorageProviderRecord(userId: EvriNorUserId, providerCredentialsId: String): TransmittableHash
        @Throws(UnathorizedUserId::class, UserDoesntExist::class)
        fun renameStorageProviderRecord(
            providerCredentialsId: String,
            updateRemoteStorageRequest: UpdateRemoteStorageRequest,
            authorizedUserId: EvriNorUserId,
        ): TransmittableHash
        fun getCurrentRemoteStorageRecordsHash(userId: EvriNorUserId): TransmittableHash
    }

    /**
     * Retrieval maps each credentials id to its decrypted record, and these ids are the same ones
     * that delete and rename take.
     */
    interface ManageRemoteStorageCredentialsUseCaseClient: ClientUseCase {
        @Throws(UseCaseUnionException::class)
        suspend fun addRemoteStorageProvider(remoteStorageProvider: RemoteStorageProviderRecord): RegisteredProviderCredentialsIdAndCurrentHash
        suspend fun retrieveRemoteStorageProviders(): Map<String, RemoteStorageProviderRecord>
        suspend fun deleteRemoteStorageProviderRecord(providerCredentialsId: String): HashedData
        suspend fun renameRemoteStorageProviderRecord(providerCredentialsId: String, remoteStorageProvider: RemoteStorageProviderRecord): HashedData
        suspend fun getCurrentRemoteStorageRecordsHash(): TransmittableHash
    }
}
