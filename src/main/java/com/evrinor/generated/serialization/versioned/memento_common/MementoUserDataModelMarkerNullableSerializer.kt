/*
 * Configures a nullable versioned serializer for MementoUserDataModelMarker, with version 1 as the
 * latest version and version 0 as the only older version. Version 0 is paired with MementoUserV0's
 * serializer, and upgrade turns a marker into a MementoUser through MementoUserUpgrader.
 */
package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.memento.common.model.MementoUser
import com.evrinor.memento.common.model.MementoUserDataModelMarker
import com.evrinor.memento.common.model.MementoUserUpgrader
import com.evrinor.memento.common.model.MementoUserV0
import com.evrinor.utils.versioning.NullableVersionedSerializer
import kotlinx.serialization.builtins.nullable

/**
 * Every serializer passed to the base class is wrapped with kotlinx nullable, so null can be
 * encoded and decoded.
 */
public object MementoUserDataModelMarkerNullableSerializer : NullableVersionedSerializer<MementoUserDataModelMarker, MementoUser>(descriptorName = "MementoUserDataModelMarker", latestVersionCloneSerializer = VersionedSerializationGeneratedMementoUserNullable.serializer().nullable, latestVersion = 1U, versionToSerializerMap = mapOf(0U to MementoUserV0.serializer().nullable), originalToCloneCreator = VersionedSerializationGeneratedMementoUserNullable.Companion::fromOriginal) {
    override fun upgrade(data: MementoUserDataModelMarker): MementoUser =
        MementoUserUpgrader.upgrade(data)
}
