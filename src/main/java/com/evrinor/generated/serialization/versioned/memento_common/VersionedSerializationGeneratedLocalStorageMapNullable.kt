/*
 * Serializable wrapper for a LocalStorageMap that may be null, for use with kotlinx.serialization.
 * fromOriginal turns a null original into a null result, and toOriginal rebuilds the component
 * from the wrapper's map.
 */
package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.memento.common.components.LocalStorageControllerPersistableData
import com.evrinor.memento.common.components.LocalStorageMap
import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.DataClassCloneCreator
import kotlinx.serialization.Serializable

@Serializable
data class VersionedSerializationGeneratedLocalStorageMapNullable(
    val map: Map<String, @Serializable(with = LocalStorageControllerPersistableDataDataModelMarkerSerializer::class) LocalStorageControllerPersistableData> = mapOf()
) : DataClassClone<LocalStorageMap?> {

    /**
     * Always returns a map. A null original shows up only as fromOriginal returning no wrapper.
     */
    override fun toOriginal(): LocalStorageMap? {
        val original = LocalStorageMap(
            map
        )
        return original
    }

    companion object : DataClassCloneCreator<LocalStorageMap?> {

        override fun fromOriginal(original: LocalStorageMap?): VersionedSerializationGeneratedLocalStorageMapNullable? {
            // A null input returns null before any wrapper is built, so a null map stays null
            // rather than becoming an empty one.
            original ?: return null
            val clone = VersionedSerializationGeneratedLocalStorageMapNullable(
                original.map
            )
            return clone
        }
    }
}
