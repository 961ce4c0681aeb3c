/*
 * Sets up a nullable versioned serializer for DeviceDataModelMarker values. It encodes through the
 * generated nullable Device clone at version 1, and DeviceUpgrader turns markers into a Device.
 */
package com.evrinor.generated.serialization.versioned.evrinor_common

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.DeviceDataModelMarker
import com.evrinor.common.model.crypto.DeviceUpgrader
import com.evrinor.utils.versioning.NullableVersionedSerializer
import kotlinx.serialization.builtins.nullable

object DeviceDataModelMarkerNullableSerializer : NullableVersionedSerializer<DeviceDataModelMarker, Device>(
    descriptorName = "DeviceDataModelMarker",
    latestVersionCloneSerializer = VersionedSerializationGeneratedDeviceNullable.serializer().nullable,
    latestVersion = 1u,
    versionToSerializerMap = mapOf(),
    originalToCloneCreator = VersionedSerializationGeneratedDeviceNullable::fromOriginal) {
    override fun upgrade(data: DeviceDataModelMarker): Device {
        return DeviceUpgrader.upgrade(data)
    }
}
