/*
 * Nullable counterpart of the RemoteStorageProviderMap clone. The companion turns a null component
 * into a null clone, and a present component round-trips through the single map field.
 */
package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.memento.common.components.RemoteStorageProviderMap
import com.evrinor.memento.common.usecase.remote_storage.RemoteStorageProviderRecord
import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.DataClassCloneCreator
import kotlinx.serialization.Serializable

@Serializable
public data class VersionedSerializationGeneratedRemoteStorageProviderMapNullable(
  public val map: Map<String, RemoteStorageProviderRecord> = emptyMap(),
) : DataClassClone<RemoteStorageProviderMap?> {
  /**
   * The return type is nullable to match DataClassClone<RemoteStorageProviderMap?>, yet this
   * always builds a non-null component. Null is carried only by having no clone at all.
   */
  override fun toOriginal(): RemoteStorageProviderMap? {
    val original = RemoteStorageProviderMap(
      map = this.map,
    )
    return original
  }

  public companion object : DataClassCloneCreator<RemoteStorageProviderMap?> {
    override fun fromOriginal(original: RemoteStorageProviderMap?):
        VersionedSerializationGeneratedRemoteStorageProviderMapNullable? {
      // A null component returns null here instead of an empty-map clone. This keeps an absent
      // component distinct from a present but empty one.
      if(original == null) {
        return null
      }
      val clone = VersionedSerializationGeneratedRemoteStorageProviderMapNullable(
            map = original.map,
          )
      return clone
    }
  }
}
