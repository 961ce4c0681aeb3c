/*
 * Configures the non-null versioned serializer for LocalStorageMapDataModelMarker, resolving to
 * LocalStorageMap. Version 0 is current and the version map is empty. The generated clone
 * serializer handles the data, and fromOriginal builds the clone from a LocalStorageMap.
 */
package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.memento.common.components.LocalStorageMap
import com.evrinor.memento.common.components.LocalStorageMapDataModelMarker
import com.evrinor.memento.common.components.LocalStorageMapUpgrader
import com.evrinor.utils.versioning.VersionedSerializer

public object LocalStorageMapDataModelMarkerSerializer :
    VersionedSerializer<LocalStorageMapDataModelMarker, LocalStorageMap>(
        descriptorName = "LocalStorageMapDataModelMarker",
        latestVersionCloneSerializer = VersionedSerializationGeneratedLocalStorageMap.serializer(),
        latestVersion = 0u,
        versionToSerializerMap = mapOf(),
        originalToCloneCreator = VersionedSerializationGeneratedLocalStorageMap::fromOriginal
    ) {
    /**
     * Shares LocalStorageMapUpgrader with the nullable variant, keeping both conversions the same.
     */
    public override fun upgrade(`data`: LocalStorageMapDataModelMarker): LocalStorageMap =
        LocalStorageMapUpgrader.upgrade(data)
}
