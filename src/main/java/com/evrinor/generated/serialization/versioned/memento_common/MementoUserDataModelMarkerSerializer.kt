/*
 * Configures the non-nullable counterpart of the nullable MementoUser serializer, with the same
 * descriptor name and latest version 1. Its single older version, 0, is mapped to MementoUserV0's
 * serializer, and upgrade converts a marker into a MementoUser.
 */
package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.memento.common.model.MementoUser
import com.evrinor.memento.common.model.MementoUserDataModelMarker
import com.evrinor.memento.common.model.MementoUserUpgrader
import com.evrinor.memento.common.model.MementoUserV0
import com.evrinor.utils.versioning.VersionedSerializer

public object MementoUserDataModelMarkerSerializer : VersionedSerializer<MementoUserDataModelMarker, MementoUser>(descriptorName = "MementoUserDataModelMarker", latestVersionCloneSerializer = VersionedSerializationGeneratedMementoUser.serializer(), latestVersion = 1U, versionToSerializerMap = mapOf(0U to MementoUserV0.serializer()), originalToCloneCreator = VersionedSerializationGeneratedMementoUser.Companion::fromOriginal) {
    /**
     * All conversion logic lives in MementoUserUpgrader; this override adds none.
     */
    override fun upgrade(data: MementoUserDataModelMarker): MementoUser =
        MementoUserUpgrader.upgrade(data)
}
