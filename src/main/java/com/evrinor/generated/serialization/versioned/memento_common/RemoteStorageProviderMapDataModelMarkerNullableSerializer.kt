/*
 * Configures a nullable versioned serializer for RemoteStorageProviderMapDataModelMarker, with
 * latest version 0 and no older versions in the map. The current form uses
 * VersionedSerializationGeneratedRemoteStorageProviderMapNullable's serializer wrapped with
 * nullable, and that class's fromOriginal builds clones.
 */
package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.memento.common.components.RemoteStorageProviderMap
import com.evrinor.memento.common.components.RemoteStorageProviderMapDataModelMarker
import com.evrinor.memento.common.components.RemoteStorageProviderMapUpgrader
import com.evrinor.utils.versioning.NullableVersionedSerializer
import kotlinx.serialization.builtins.nullable

public object RemoteStorageProviderMapDataModelMarkerNullableSerializer : NullableVersionedSerializer<RemoteStorageProviderMapDataModelMarker, RemoteStorageProviderMap>(descriptorName = "RemoteStorageProviderMapDataModelMarker", latestVersionCloneSerializer = VersionedSerializationGeneratedRemoteStorageProviderMapNullable.serializer().nullable, latestVersion = 0U, versionToSerializerMap = mapOf(), originalToCloneCreator = VersionedSerializationGeneratedRemoteStorageProviderMapNullable.Companion::fromOriginal) {
    /**
     * Conversion from the marker to RemoteStorageProviderMap is left entirely to
     * RemoteStorageProviderMapUpgrader.
     */
    override fun upgrade(data: RemoteStorageProviderMapDataModelMarker): RemoteStorageProviderMap =
        RemoteStorageProviderMapUpgrader.upgrade(data)
}
