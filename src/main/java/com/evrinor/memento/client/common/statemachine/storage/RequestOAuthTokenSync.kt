/*
 * A serializable ManageStorageAction pairing a storage id with a RemoteStorageProviderRecord for
 * an OAuth token sync request.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.usecase.remote_storage.RemoteStorageProviderRecord
import kotlinx.serialization.Serializable

@Serializable
data class RequestOAuthTokenSync(
    val storageId: String,
    val remoteStorageCredentials: RemoteStorageProviderRecord,
) : ManageStorageAction ()
