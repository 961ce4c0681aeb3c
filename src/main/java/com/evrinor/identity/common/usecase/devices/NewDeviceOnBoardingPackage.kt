/*
 * Groups a user id, a device and two unsigned byte arrays into one value that kotlinx
 * serialization can encode and decode as a unit.
 */
package com.evrinor.identity.common.usecase.devices

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.generated.serialization.versioned.evrinor_common.DeviceDataModelMarkerSerializer
import com.evrinor.utils.serialization.UByteArraySerializer
import kotlinx.serialization.Serializable

/**
 * Each key field is encoded by the named UByteArraySerializer, and the device by
 * DeviceDataModelMarkerSerializer.
 */
@Serializable
data class NewDeviceOnBoardingPackage(
    val userId: EvriNorUserId,
    @Serializable(DeviceDataModelMarkerSerializer::class)
    val newDevice: Device,
    @Serializable(UByteArraySerializer::class)
    val syncDataSymmetricKey: UByteArray,
    @Serializable(UByteArraySerializer::class)
    val keySetSeed: UByteArray
)
