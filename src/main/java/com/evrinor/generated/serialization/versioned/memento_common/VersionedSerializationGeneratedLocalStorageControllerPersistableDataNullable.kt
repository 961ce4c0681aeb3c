/*
 * Does the same two-field mirroring as the non-null variant, but is typed against the nullable
 * original. A null original therefore maps to a null clone instead of failing. A clone, once it
 * exists, always converts back to a real non-null original.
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
data class VersionedSerializationGeneratedLocalStorageControllerPersistableDataNullable(
    val customName: String = "",
    val localDrive: LocalDrive,
) : DataClassClone<com.evrinor.memento.common.components.LocalStorageControllerPersistableData?> {

    /**
     * The return type is nullable only to match the DataClassClone type argument; this body never
     * returns null.
     */
    override fun toOriginal(): com.evrinor.memento.common.components.LocalStorageControllerPersistableData? {
        val original = LocalStorageControllerPersistableData(
            customName, localDrive
        )
        return original
    }

    companion object :
        DataClassCloneCreator<com.evrinor.memento.common.components.LocalStorageControllerPersistableData?> {
        /**
        * Creates versioned instance of the original
        */
        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun fromOriginal(original: com.evrinor.memento.common.components.LocalStorageControllerPersistableData?): VersionedSerializationGeneratedLocalStorageControllerPersistableDataNullable? {
            // A null input returns null at once, so no half-filled clone is built and callers
            // holding no original get no clone.
            if (original == null) {
                return null
            } else {
                // In this branch the original is smart-cast to non-null, so its fields are read
                // directly and passed by position in constructor order.
                val clone = VersionedSerializationGeneratedLocalStorageControllerPersistableDataNullable(
                    original.customName, original.localDrive
                )
                return clone
            }
        }
    }
}
