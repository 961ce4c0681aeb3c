/*
 * Configures the non-null versioned serializer for LocalStorageControllerPersistableData markers.
 * Version 1 is current and goes through the generated clone serializer. Version 0 is the one older
 * encoding, registered with the V0 serializer. fromOriginal builds the clone from live data, and
 * upgrade maps any marker to the current type through the upgrader.
 */
package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.memento.common.components.LocalStorageControllerPersistableData
import com.evrinor.memento.common.components.LocalStorageControllerPersistableDataDataModelMarker
import com.evrinor.memento.common.components.LocalStorageControllerPersistableDataUpgrader
import com.evrinor.memento.common.components.LocalStorageControllerPersistableDataV0
import com.evrinor.utils.versioning.VersionedSerializer

public object LocalStorageControllerPersistableDataDataModelMarkerSerializer :
    VersionedSerializer<LocalStorageControllerPersistableDataDataModelMarker,
            LocalStorageControllerPersistableData>(
        descriptorName = "LocalStorageControllerPersistableDataDataModelMarker",
        latestVersionCloneSerializer =
                VersionedSerializationGeneratedLocalStorageControllerPersistableData.serializer(),
        latestVersion = 1u,
        versionToSerializerMap = mapOf(0u to
                LocalStorageControllerPersistableDataV0.serializer()),
        originalToCloneCreator =
                VersionedSerializationGeneratedLocalStorageControllerPersistableData::fromOriginal
    ) {
    /**
     * Shares LocalStorageControllerPersistableDataUpgrader with the nullable serializer, so
     * changing either version's shape means updating that upgrader.
     */
    public override fun upgrade(`data`: LocalStorageControllerPersistableDataDataModelMarker):
            LocalStorageControllerPersistableData =
            LocalStorageControllerPersistableDataUpgrader.upgrade(data)
}
