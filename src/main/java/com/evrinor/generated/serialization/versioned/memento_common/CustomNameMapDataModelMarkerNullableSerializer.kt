/*
 * Configures a null-accepting versioned serializer for CustomNameMapDataModelMarker values that
 * resolve to CustomNameMap. Only version 0 exists, so the older-version map is empty. The
 * generated clone serializer is wrapped with kotlinx nullable so it can take null.
 */
package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.memento.common.components.CustomNameMap
import com.evrinor.memento.common.components.CustomNameMapDataModelMarker
import com.evrinor.memento.common.components.CustomNameMapUpgrader
import com.evrinor.utils.versioning.NullableVersionedSerializer
import kotlinx.serialization.builtins.nullable

public object CustomNameMapDataModelMarkerNullableSerializer :
    NullableVersionedSerializer<CustomNameMapDataModelMarker, CustomNameMap>(
        descriptorName = "CustomNameMapDataModelMarker",
        latestVersionCloneSerializer =
                VersionedSerializationGeneratedCustomNameMapNullable.serializer().nullable,
        latestVersion = 0u,
        versionToSerializerMap = mapOf(),
        originalToCloneCreator = VersionedSerializationGeneratedCustomNameMapNullable::fromOriginal
    ) {
    /**
     * Uses the same CustomNameMapUpgrader as the non-null serializer, so a change there alters
     * both.
     */
    public override fun upgrade(`data`: CustomNameMapDataModelMarker): CustomNameMap =
            CustomNameMapUpgrader.upgrade(data)
}
