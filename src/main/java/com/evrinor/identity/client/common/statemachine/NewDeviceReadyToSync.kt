package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.crypto.Device
import com.evrinor.generated.serialization.versioned.evrinor_common.DeviceDataModelMarkerSerializer
import kotlinx.serialization.Serializable

/**
 * Action delivered when new device has been onboarded to correct network,
 * and registered offline on the other device
 */
@Serializable
data class NewDeviceReadyToSync(
    @Serializable(with = DeviceDataModelMarkerSerializer::class)
    val device: Device,
): IdentityAddingNewDeviceAction()
