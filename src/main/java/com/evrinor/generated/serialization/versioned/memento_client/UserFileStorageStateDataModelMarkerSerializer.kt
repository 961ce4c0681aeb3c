/*
 * Non-null counterpart of UserFileStorageStateDataModelMarkerNullableSerializer with the same
 * descriptor name, 0u argument, empty version map and upgrade path. It uses the plain clone
 * serializer and creator.
 */
package com.evrinor.generated.serialization.versioned.memento_client

import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageStateDataModelMarker
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageStateUpgrader
import com.evrinor.utils.versioning.VersionedSerializer

object UserFileStorageStateDataModelMarkerSerializer : VersionedSerializer<UserFileStorageStateDataModelMarker, UserFileStorageState>(
    descriptorName = "UserFileStorageStateDataModelMarker",
    latestVersionCloneSerializer = VersionedSerializationGeneratedUserFileStorageState.serializer(),
    0u,
    versionToSerializerMap = mapOf(
        ),
    originalToCloneCreator = VersionedSerializationGeneratedUserFileStorageState::fromOriginal
) {
    /**
     * Upgrades go through UserFileStorageStateUpgrader exactly as in the nullable serializer.
     */
    override fun upgrade(data: UserFileStorageStateDataModelMarker): UserFileStorageState = UserFileStorageStateUpgrader.upgrade(data)
}
