/*
 * Configures a null-accepting versioned serializer for LocalStorageControllerPersistableData
 * markers. The current format is version 1, handled by the generated clone serializer made
 * nullable. Version 0 is registered with the V0 serializer, also made nullable, so a stored null
 * fits either version's serializer. upgrade turns any marker into the current data type through
 * the upgrader.
 */
package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.memento.common.components.LocalStorageControllerPersistableData
import com.evrinor.memento.common.components.LocalStorageControllerPersistableDataDataModelMarker
import com.evrinor.memento.common.components.LocalStorageControllerPersistableDataUpgrader
import com.evrinor.memento.common.components.LocalStorageControllerPersistableDataV0
import com.evrinor.utils.versioning.NullableVersionedSerializer
import kotlinx.serialization.builtins.nullable

public object LocalStorageControllerPersistableDataDataModelMarkerNullableSerializer :
    NullableVersionedSerializer<LocalStorageControllerPersistableDataDataModelMarker,
            LocalStorageControllerPersistableData>(
        descriptorName = "LocalStorageControllerPersistableDataDataModelMarker",
        latestVersionCloneSerializer =
                VersionedSerializationGeneratedLocalStorageControllerPersistableDataNullable.serializer().nullable,
        latestVersion = 1u,
        versionToSerializerMap = mapOf(0u to
                LocalStorageControllerPersistableDataV0.serializer().nullable),
        originalToCloneCreator =
                VersionedSerializationGeneratedLocalStorageControllerPersistableDataNullable::fromOriginal
    ) {
    /**
     * Delegates to the same upgrader as the non-null serializer, so both produce equal results.
     */
    public override fun upgrade(`data`: LocalStorageControllerPersistableDataDataModelMarker):
            LocalStorageControllerPersistableData =
            LocalStorageControllerPersistableDataUpgrader.upgrade(data)
}
