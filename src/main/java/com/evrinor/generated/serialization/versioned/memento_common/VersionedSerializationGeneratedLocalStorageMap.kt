/*
 * Wraps LocalStorageMap in a serializable data class so kotlinx.serialization can encode and
 * decode it. fromOriginal builds the wrapper from an existing map, and toOriginal turns a decoded
 * wrapper back into the component type.
 */
package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.memento.common.components.LocalStorageControllerPersistableData
import com.evrinor.memento.common.components.LocalStorageMap
import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.DataClassCloneCreator
import kotlinx.serialization.Serializable

@Serializable
data class VersionedSerializationGeneratedLocalStorageMap(
    val map: Map<String, @Serializable(with = LocalStorageControllerPersistableDataDataModelMarkerSerializer::class) LocalStorageControllerPersistableData> = mapOf()
) : DataClassClone<LocalStorageMap> {

    override fun toOriginal(): LocalStorageMap {
        val original = LocalStorageMap(
            map
        )
        return original
    }

    companion object : DataClassCloneCreator<LocalStorageMap> {

        override fun fromOriginal(original: LocalStorageMap): VersionedSerializationGeneratedLocalStorageMap {
            val clone = VersionedSerializationGeneratedLocalStorageMap(
                original.map
            )
            return clone
        }
    }
}
