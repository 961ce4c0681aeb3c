/*
 * Configures the non-nullable versioned serializer for RemoteStorageProviderMapDataModelMarker,
 * with the same descriptor name and version 0 as the nullable variant but with serializers that
 * are not wrapped. Because the version map is empty, no earlier versions are registered.
 */
package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.memento.common.components.RemoteStorageProviderMap
import com.evrinor.memento.common.components.RemoteStorageProviderMapDataModelMarker
import com.evrinor.memento.common.components.RemoteStorageProviderMapUpgrader
import com.evrinor.utils.versioning.VersionedSerializer

/**
 * originalToCloneCreator comes from the same generated class whose serializer is passed as
 * latestVersionCloneSerializer, so both refer to one clone type.
 */
public object RemoteStorageProviderMapDataModelMarkerSerializer : VersionedSerializer<RemoteStorageProviderMapDataModelMarker, RemoteStorageProviderMap>(descriptorName = "RemoteStorageProviderMapDataModelMarker", latestVersionCloneSerializer = VersionedSerializationGeneratedRemoteStorageProviderMap.serializer(), latestVersion = 0U, versionToSerializerMap = mapOf(), originalToCloneCreator = VersionedSerializationGeneratedRemoteStorageProviderMap.Companion::fromOriginal) {
    override fun upgrade(data: RemoteStorageProviderMapDataModelMarker): RemoteStorageProviderMap =
        RemoteStorageProviderMapUpgrader.upgrade(data)
}
