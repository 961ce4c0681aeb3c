/*
 * Sets up the non-null versioned serializer for DeviceDataModelMarker. It uses the generated
 * Device clone serializer at version 1 and has DeviceUpgrader produce a Device.
 */
package com.evrinor.generated.serialization.versioned.evrinor_common

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.DeviceDataModelMarker
import com.evrinor.common.model.crypto.DeviceUpgrader
import com.evrinor.utils.versioning.VersionedSerializer

object DeviceDataModelMarkerSerializer : VersionedSerializer<DeviceDataModelMarker, Device>(
    descriptorName = "DeviceDataModelMarker",
    latestVersionCloneSerializer = VersionedSerializationGeneratedDevice.serializer(),
    latestVersion = 1u,
    versionToSerializerMap = mapOf(),
    originalToCloneCreator = VersionedSerializationGeneratedDevice::fromOriginal) {
    override fun upgrade(data: DeviceDataModelMarker): Device {
        return DeviceUpgrader.upgrade(data)
    }
}
