/*
 * Serializable holder of storage records keyed by controller id. It defaults to empty and is
 * encoded with the generated marker serializer.
 */
package com.evrinor.memento.common.components

import com.evrinor.generated.serialization.versioned.memento_common.RemoteStorageProviderMapDataModelMarkerSerializer
import com.evrinor.memento.common.usecase.remote_storage.RemoteStorageProviderRecord

import kotlinx.serialization.Serializable

@Serializable(with = RemoteStorageProviderMapDataModelMarkerSerializer::class)
data class RemoteStorageProviderMap(
    var map: Map<String, RemoteStorageProviderRecord> = emptyMap()
) : RemoteStorageProviderMapDataModelMarker
