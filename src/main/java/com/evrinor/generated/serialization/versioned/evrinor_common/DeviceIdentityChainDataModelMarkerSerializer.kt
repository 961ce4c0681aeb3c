/*
 * Sets up the non-null versioned serializer for DeviceIdentityChainDataModelMarker. It targets the
 * generated DeviceIdentityChain clone at version 1 and keeps a serializer for version 0.
 * DeviceIdentityChainUpgrader produces the current DeviceIdentityChain.
 */
package com.evrinor.generated.serialization.versioned.evrinor_common

import com.evrinor.common.model.crypto.DeviceIdentityChain
import com.evrinor.common.model.crypto.DeviceIdentityChainDataModelMarker
import com.evrinor.common.model.crypto.DeviceIdentityChainUpgrader
import com.evrinor.common.model.crypto.DeviceIdentityChainV0
import com.evrinor.utils.versioning.VersionedSerializer

object DeviceIdentityChainDataModelMarkerSerializer : VersionedSerializer<DeviceIdentityChainDataModelMarker, DeviceIdentityChain>(
    descriptorName = "DeviceIdentityChainDataModelMarker",
    latestVersionCloneSerializer = VersionedSerializationGeneratedDeviceIdentityChain.serializer(),
    latestVersion = 1u,
    versionToSerializerMap = mapOf(
        0u to DeviceIdentityChainV0.serializer()
    ),
    originalToCloneCreator = VersionedSerializationGeneratedDeviceIdentityChain::fromOriginal) {
    override fun upgrade(data: DeviceIdentityChainDataModelMarker): DeviceIdentityChain {
        return DeviceIdentityChainUpgrader.upgrade(data)
    }
}
