/*
 * A test double for the client side of remote storage credential management, in which only adding
 * a provider gives a result. The outcome is driven by the record's token: a token of "FAIL" yields
 * a use-case error that wraps UserDoesntExist, and any other token yields the same fixed id and
 * hash on every call. The double holds no state, so repeated adds are not recorded anywhere.
 */
package com.evrinor.memento.common.usecase.remote_storage

import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.model.general.TransmittableHash
import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.memento.common.usecase.remote_storage.ManageRemoteStorageCredentialsUseCase.ManageRemoteStorageCredentialsUseCaseClient

class FakeManageRemoteStorageUseCaseClient : ManageRemoteStorageCredentialsUseCaseClient {
    @Throws(UseCaseUnionException::class)
    override suspend fun addRemoteStorageProvider(
        remoteStorageProvider: RemoteStorageProviderRecord,
    ): RegisteredProviderCredentialsIdAndCurrentHash {
        // A null authorization token, or a null token field, makes this comparison false, so such
        // records take the success path.
        if (remoteStorageProvider.authorizationAndRefreshToken?.token == "FAIL" ) {
            throw UseCaseUnionException(UserDoesntExist())
        }
        // The result has no link to the input or to any stored collection, so callers cannot check
        // the returned hash against real records.
        return RegisteredProviderCredentialsIdAndCurrentHash("123", HashedData(ubyteArrayOf(), 0))
    }

    override suspend fun retrieveRemoteStorageProviders(): Map<String, RemoteStorageProviderRecord> {
        TODO("not implemented yet")
    }

    override suspend fun deleteRemoteStorageProviderRecord(providerCredentialsId: String): HashedData {
        TODO("Not yet implemented")
    }

    override suspend fun renameRemoteStorageProviderRecord(
        providerCredentialsId: String,
        remoteStorageProvider: RemoteStorageProviderRecord
    ): HashedData {
        TODO("Not yet implemented")
    }

    override suspend fun getCurrentRemoteStorageRecordsHash(): TransmittableHash {
        TODO("not implemented yet")
    }
}
