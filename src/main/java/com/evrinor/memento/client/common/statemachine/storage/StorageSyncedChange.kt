/*
 * Represents one added or removed remote-storage account as a serializable value holding provider
 * and account names, the provider credentials record, and status flags.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.usecase.remote_storage.RemoteStorageProviderRecord
import kotlinx.serialization.Serializable

@Serializable
data class StorageSyncedChange(
    val changeType: ChangeType,
    val providerName: String,
    val accountUserName: String,
    val accountFriendlyName: String,
    val mementoRemoteStorageId: String,
    val providerCredentials: RemoteStorageProviderRecord,
    override val userActionRequired: Boolean,
    override val dismissed: Boolean,
    val isProcessing: Boolean,
    val errorMessage: String = ""
) : SyncedChange{
    /**
     * There are only two change kinds, and decoding fails on any other serialized name.
     */
    enum class ChangeType {
        REMOVED, ADDED
    }
}
