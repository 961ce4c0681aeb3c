/*
 * Configures a nullable versioned serializer for MementoUserSyncStateDataModelMarker with latest
 * version 0 and an empty version map, so no older versions are registered. Clones come from
 * VersionedSerializationGeneratedMementoUserSyncStateNullable.fromOriginal, and upgrade hands
 * markers to MementoUserSyncStateUpgrader.
 */
package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.memento.common.usecase.user.MementoUserSyncState
import com.evrinor.memento.common.usecase.user.MementoUserSyncStateDataModelMarker
import com.evrinor.memento.common.usecase.user.MementoUserSyncStateUpgrader
import com.evrinor.utils.versioning.NullableVersionedSerializer
import kotlinx.serialization.builtins.nullable

/**
 * The clone serializer is wrapped with nullable, so a null value can be written and read.
 */
public object MementoUserSyncStateDataModelMarkerNullableSerializer : NullableVersionedSerializer<MementoUserSyncStateDataModelMarker, MementoUserSyncState>(descriptorName = "MementoUserSyncStateDataModelMarker", latestVersionCloneSerializer = VersionedSerializationGeneratedMementoUserSyncStateNullable.serializer().nullable, latestVersion = 0U, versionToSerializerMap = mapOf(), originalToCloneCreator = VersionedSerializationGeneratedMementoUserSyncStateNullable.Companion::fromOriginal) {
    override fun upgrade(data: MementoUserSyncStateDataModelMarker): MementoUserSyncState =
        MementoUserSyncStateUpgrader.upgrade(data)
}
