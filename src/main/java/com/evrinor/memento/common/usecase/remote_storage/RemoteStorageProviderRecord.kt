package com.evrinor.memento.common.usecase.remote_storage

import com.evrinor.common.model.AuthorizationAndRefreshToken
import kotlinx.serialization.Serializable

/**
 * One registered storage account: its provider, the account's user id at the provider, its tokens
 * (null when not shared to this device), whether the tokens may be shared, and the name the user
 * gave it in the program.
 */
@Serializable
data class RemoteStorageProviderRecord(
    val storageType: SupportedStorageProviderType,
    val remoteStorageUserId: String,
    val authorizationAndRefreshToken: AuthorizationAndRefreshToken?,
    val shareable: Boolean = false,
    val remoteStorageMementoName: String = storageType.presentableName,
)
