/*
 * Configures the non-null versioned serializer for CustomNameMapDataModelMarker, resolving to
 * CustomNameMap. With latestVersion 0 and an empty version map, no older encoding is registered.
 * The generated clone serializer covers current data, and fromOriginal builds that clone from a
 * CustomNameMap.
 */
package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.memento.common.components.CustomNameMap
import com.evrinor.memento.common.components.CustomNameMapDataModelMarker
import com.evrinor.memento.common.components.CustomNameMapUpgrader
import com.evrinor.utils.versioning.VersionedSerializer

public object CustomNameMapDataModelMarkerSerializer :
    VersionedSerializer<CustomNameMapDataModelMarker, CustomNameMap>(
        descriptorName = "CustomNameMapDataModelMarker",
        latestVersionCloneSerializer = VersionedSerializationGeneratedCustomNameMap.serializer(),
        latestVersion = 0u,
        versionToSerializerMap = mapOf(),
        originalToCloneCreator = VersionedSerializationGeneratedCustomNameMap::fromOriginal
    ) {
    /**
     * Shares CustomNameMapUpgrader with the nullable variant, keeping both conversions identical.
     */
    public override fun upgrade(`data`: CustomNameMapDataModelMarker): CustomNameMap =
            CustomNameMapUpgrader.upgrade(data)
}
