/*
 * Versioned serializer for UserFileStorageStateDataModelMarker values that may be null. It uses
 * the nullable clone's serializer for the latest layout and hands the upgrade of an older marker
 * to UserFileStorageStateUpgrader.
 */
package com.evrinor.generated.serialization.versioned.memento_client

import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageStateDataModelMarker
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageStateUpgrader
import com.evrinor.utils.versioning.NullableVersionedSerializer
import kotlinx.serialization.builtins.nullable

object UserFileStorageStateDataModelMarkerNullableSerializer : NullableVersionedSerializer<UserFileStorageStateDataModelMarker, UserFileStorageState>(
    descriptorName = "UserFileStorageStateDataModelMarker",
    latestVersionCloneSerializer = VersionedSerializationGeneratedUserFileStorageStateNullable.serializer().nullable,
    0u,
    versionToSerializerMap = mapOf(
        ),
    originalToCloneCreator = VersionedSerializationGeneratedUserFileStorageStateNullable::fromOriginal
) {
    /**
     * Passes each marker to UserFileStorageStateUpgrader and returns its result.
     */
    override fun upgrade(data: UserFileStorageStateDataModelMarker): UserFileStorageState = UserFileStorageStateUpgrader.upgrade(data)
}
