package com.evrinor.memento.common.components

import com.evrinor.generated.serialization.versioned.memento_common.LocalStorageMapDataModelMarkerSerializer
import kotlinx.serialization.Serializable

/**
 * Persisted local storages, keyed by storage controller id.
 */
@Serializable(with = LocalStorageMapDataModelMarkerSerializer::class)
data class LocalStorageMap(
    val map: Map<String, LocalStorageControllerPersistableData> = mapOf()
) : LocalStorageMapDataModelMarker
