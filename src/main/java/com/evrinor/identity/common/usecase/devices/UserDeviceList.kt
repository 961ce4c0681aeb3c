/*
 * Wraps a list of devices as a serializable, transmittable payload.
 */
package com.evrinor.identity.common.usecase.devices

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.general.Transmittable
import com.evrinor.generated.serialization.versioned.evrinor_common.DeviceDataModelMarkerSerializer
import kotlinx.serialization.Serializable

/**
 * Each list element is encoded through the marker serializer for Device, not a default serializer.
 */
@Serializable
data class UserDeviceList(
    val devices : List<@Serializable(with = DeviceDataModelMarkerSerializer::class) Device>
) : Transmittable
