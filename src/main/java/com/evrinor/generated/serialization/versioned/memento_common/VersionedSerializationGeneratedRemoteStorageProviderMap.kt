/*
 * Mirrors RemoteStorageProviderMap as a serializable data class. fromOriginal wraps an existing
 * component's map into this clone, and toOriginal rebuilds the component from the same map, so the
 * two form a round trip.
 */
package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.memento.common.components.RemoteStorageProviderMap
import com.evrinor.memento.common.usecase.remote_storage.RemoteStorageProviderRecord
import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.DataClassCloneCreator
import kotlinx.serialization.Serializable

/**
 * If the map field is missing from decoded input, it falls back to emptyMap, and toOriginal then
 * yields a component with no provider records.
 */
@Serializable
public data class VersionedSerializationGeneratedRemoteStorageProviderMap(
  public val map: Map<String, RemoteStorageProviderRecord> = emptyMap(),
) : DataClassClone<RemoteStorageProviderMap> {
  override fun toOriginal(): RemoteStorageProviderMap {
    val original = RemoteStorageProviderMap(
      map = this.map,
    )
    return original
  }

  public companion object : DataClassCloneCreator<RemoteStorageProviderMap> {
    override fun fromOriginal(original: RemoteStorageProviderMap):
        VersionedSerializationGeneratedRemoteStorageProviderMap{
      // The original's map reference is passed straight through, with no per-entry conversion.
      val clone = VersionedSerializationGeneratedRemoteStorageProviderMap(
            map = original.map,
          )
      return clone
    }
  }
}
