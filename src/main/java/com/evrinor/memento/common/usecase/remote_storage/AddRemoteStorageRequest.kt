/*
 * Serializable request that pairs a user id with one encrypted remote storage provider record to
 * add.
 */
package com.evrinor.memento.common.usecase.remote_storage

import com.evrinor.common.model.user.EvriNorUserId
import kotlinx.serialization.Serializable

@Serializable
data class AddRemoteStorageRequest(
    val userId: EvriNorUserId,
    val encryptedStorageProviderCredentials: EncryptedRemoteStorageProviderRecord,
)
