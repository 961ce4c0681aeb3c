/*
 * Configures a null-accepting versioned serializer for LocalStorageMapDataModelMarker values
 * resolving to LocalStorageMap. Only version 0 exists and no older serializers are mapped. The
 * generated clone serializer is wrapped with kotlinx nullable to accept null.
 */
package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.memento.common.components.LocalStorageMap
import com.evrinor.memento.common.components.LocalStorageMapDataModelMarker
import com.evrinor.memento.common.components.LocalStorageMapUpgrader
import com.evrinor.utils.versioning.NullableVersionedSerializer
import kotlinx.serialization.builtins.nullable

public object LocalStorageMapDataModelMarkerNullableSerializer :
    NullableVersionedSerializer<LocalStorageMapDataModelMarker, LocalStorageMap>(
        descriptorName = "LocalStorageMapDataModelMarker",
        latestVersionCloneSerializer = VersionedSerializationGeneratedLocalStorageMapNullable.serializer().nullable,
        latestVersion = 0u,
        versionToSerializerMap = mapOf(),
        originalToCloneCreator = VersionedSerializationGeneratedLocalStorageMapNullable::fromOriginal
    ) {
    /**
     * Uses the same LocalStorageMapUpgrader as the non-null serializer.
     */
    public override fun upgrade(`data`: LocalStorageMapDataModelMarker): LocalStorageMap =
        LocalStorageMapUpgrader.upgrade(data)
}
