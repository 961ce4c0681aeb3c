/*
 * Bundles a storage id, its provider type and display name into one value that
 * kotlinx.serialization can encode and decode.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import kotlinx.serialization.Serializable

@Serializable
data class StorageIdTypeAndDisplayName(
    val storageId: String,
    val storageType: SupportedStorageProviderType,
    val displayName: String,
)
