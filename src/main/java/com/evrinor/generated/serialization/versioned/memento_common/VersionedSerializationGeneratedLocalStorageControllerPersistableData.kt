/*
 * Mirrors LocalStorageControllerPersistableData as a kotlinx @Serializable data class and copies
 * its two fields, customName and localDrive, in both directions. fromOriginal builds this copy
 * from an original, and toOriginal rebuilds an original from the copy. When serialized input lacks
 * customName, it decodes to the empty-string default. localDrive has no default, so decoding fails
 * if it is missing.
 */
package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.memento.common.components.LocalDrive
import com.evrinor.memento.common.components.LocalStorageControllerPersistableData
import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.DataClassCloneCreator
import kotlinx.serialization.Serializable

/**
 * Do not modify this manually. This class is generated.
 */
@Serializable
data class VersionedSerializationGeneratedLocalStorageControllerPersistableData(
    val customName: String = "",
    val localDrive: LocalDrive,
) : DataClassClone<com.evrinor.memento.common.components.LocalStorageControllerPersistableData> {

    override fun toOriginal(): com.evrinor.memento.common.components.LocalStorageControllerPersistableData {
        // The fields are passed by position, so their order must match the original's constructor:
        // customName first, then localDrive.
        val original = LocalStorageControllerPersistableData(
            customName, localDrive
        )
        return original
    }

    companion object :
        DataClassCloneCreator<com.evrinor.memento.common.components.LocalStorageControllerPersistableData> {
        /**
        * Creates versioned instance of the original
        */
        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun fromOriginal(original: com.evrinor.memento.common.components.LocalStorageControllerPersistableData): VersionedSerializationGeneratedLocalStorageControllerPersistableData {
            // localDrive is handed over as the same reference and is not deep-copied, so the clone
            // and the original share one drive object.
            val clone = VersionedSerializationGeneratedLocalStorageControllerPersistableData(
                original.customName, original.localDrive
            )
            return clone
        }
    }
}
