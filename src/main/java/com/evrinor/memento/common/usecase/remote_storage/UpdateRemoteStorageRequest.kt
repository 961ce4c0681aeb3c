/*
 * Serializable request carrying a user id and an encrypted remote storage provider record; both
 * are required and immutable.
 */
package com.evrinor.memento.common.usecase.remote_storage

import com.evrinor.common.model.user.EvriNorUserId

import kotlinx.serialization.Serializable

@Serializable
data class UpdateRemoteStorageRequest(
    val userId: EvriNorUserId,
    val encryptedStorageProviderCredentials: EncryptedRemoteStorageProviderRecord
)
