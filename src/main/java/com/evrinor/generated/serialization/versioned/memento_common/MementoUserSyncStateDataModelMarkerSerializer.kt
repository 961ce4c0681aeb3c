/*
 * Configures the non-nullable versioned serializer for MementoUserSyncStateDataModelMarker,
 * sharing its descriptor name with the nullable variant. Version 0 is the latest and
 * versionToSerializerMap is empty, so only the latest clone serializer is configured.
 */
package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.memento.common.usecase.user.MementoUserSyncState
import com.evrinor.memento.common.usecase.user.MementoUserSyncStateDataModelMarker
import com.evrinor.memento.common.usecase.user.MementoUserSyncStateUpgrader
import com.evrinor.utils.versioning.VersionedSerializer

public object MementoUserSyncStateDataModelMarkerSerializer : VersionedSerializer<MementoUserSyncStateDataModelMarker, MementoUserSyncState>(descriptorName = "MementoUserSyncStateDataModelMarker", latestVersionCloneSerializer = VersionedSerializationGeneratedMementoUserSyncState.serializer(), latestVersion = 0U, versionToSerializerMap = mapOf(), originalToCloneCreator = VersionedSerializationGeneratedMementoUserSyncState.Companion::fromOriginal) {
    /**
     * MementoUserSyncStateUpgrader converts every marker value; no conversion happens here.
     */
    override fun upgrade(data: MementoUserSyncStateDataModelMarker): MementoUserSyncState =
        MementoUserSyncStateUpgrader.upgrade(data)
}
