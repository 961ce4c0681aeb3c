/*
 * Sets up a nullable versioned serializer for DeviceIdentityChainDataModelMarker. It writes
 * through the generated nullable DeviceIdentityChain clone at version 1. It registers one older
 * format, version 0, and calls DeviceIdentityChainUpgrader to produce a DeviceIdentityChain.
 */
package com.evrinor.generated.serialization.versioned.evrinor_common

import com.evrinor.common.model.crypto.DeviceIdentityChain
import com.evrinor.common.model.crypto.DeviceIdentityChainDataModelMarker
import com.evrinor.common.model.crypto.DeviceIdentityChainUpgrader
import com.evrinor.common.model.crypto.DeviceIdentityChainV0
import com.evrinor.utils.versioning.NullableVersionedSerializer
import kotlinx.serialization.builtins.nullable

object DeviceIdentityChainDataModelMarkerNullableSerializer : NullableVersionedSerializer<DeviceIdentityChainDataModelMarker, DeviceIdentityChain>(
    descriptorName = "DeviceIdentityChainDataModelMarker",
    latestVersionCloneSerializer = VersionedSerializationGeneratedDeviceIdentityChainNullable.serializer().nullable,
    latestVersion = 1u,
    versionToSerializerMap = mapOf(
        0u to DeviceIdentityChainV0.serializer().nullable
    ),
    originalToCloneCreator = VersionedSerializationGeneratedDeviceIdentityChainNullable::fromOriginal) {
    override fun upgrade(data: DeviceIdentityChainDataModelMarker): DeviceIdentityChain {
        return DeviceIdentityChainUpgrader.upgrade(data)
    }
}
