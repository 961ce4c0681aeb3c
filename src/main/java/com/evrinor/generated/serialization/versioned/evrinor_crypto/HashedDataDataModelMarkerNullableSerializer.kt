/*
 * Supplies a serializer for HashedDataDataModelMarker that also accepts null. It does this by
 * configuring NullableVersionedSerializer with the HashedData clone type, and it turns a marker
 * into HashedData through HashedDataUpgrader.
 */
package com.evrinor.generated.serialization.versioned.evrinor_crypto

import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.crypto.ppe.hash.HashedDataDataModelMarker
import com.evrinor.crypto.ppe.hash.HashedDataUpgrader
import com.evrinor.utils.versioning.NullableVersionedSerializer
import kotlinx.serialization.builtins.nullable

object HashedDataDataModelMarkerNullableSerializer :
    NullableVersionedSerializer<HashedDataDataModelMarker, HashedData>(
        descriptorName = "HashedDataDataModelMarker",
        latestVersionCloneSerializer = VersionedSerializationGeneratedHashedDataNullable.serializer().nullable,
        latestVersion = 0u,
        versionToSerializerMap = emptyMap(),
        originalToCloneCreator = VersionedSerializationGeneratedHashedDataNullable.Companion::fromOriginal) {
    override fun upgrade(data: HashedDataDataModelMarker): HashedData {
        return HashedDataUpgrader.upgrade(data)
    }
}
