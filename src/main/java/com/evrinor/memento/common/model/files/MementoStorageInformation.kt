/*
 * Describes one storage location by display name, provider type and unsigned size counters,
 * treated as remote unless isRemote is false.
 */
package com.evrinor.memento.common.model.files

import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import kotlinx.serialization.Serializable

/**
 * Because isRemote has a default, decoded data that lacks that field gets true.
 */
@Serializable
data class MementoStorageInformation(
    val displayName: String,
    val supportedStorageProviderType: SupportedStorageProviderType,
    val totalSize : ULong,
    val usedSize : ULong,
    val sizeUsedByDeletedItems : ULong,
    val isRemote : Boolean = true,
)
