/*
 * Non-null counterpart of HashedDataDataModelMarkerNullableSerializer: it configures
 * VersionedSerializer with the plain clone serializer, the same descriptor name, version 0 and an
 * empty version map.
 */
package com.evrinor.generated.serialization.versioned.evrinor_crypto

import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.crypto.ppe.hash.HashedDataDataModelMarker
import com.evrinor.crypto.ppe.hash.HashedDataUpgrader
import com.evrinor.utils.versioning.VersionedSerializer

object HashedDataDataModelMarkerSerializer :
    VersionedSerializer<HashedDataDataModelMarker, HashedData>(
        descriptorName = "HashedDataDataModelMarker",
        latestVersionCloneSerializer = VersionedSerializationGeneratedHashedData.serializer(),
        latestVersion = 0u,
        versionToSerializerMap = emptyMap(),
        originalToCloneCreator = VersionedSerializationGeneratedHashedData.Companion::fromOriginal) {
    /**
     * Delegates to HashedDataUpgrader, whose result is the HashedData type this serializer
     * targets.
     */
    override fun upgrade(data: HashedDataDataModelMarker): HashedData {
        return HashedDataUpgrader.upgrade(data)
    }
}
