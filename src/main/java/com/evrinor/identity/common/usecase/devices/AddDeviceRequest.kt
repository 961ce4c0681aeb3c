/*
 * Request payload naming the user, their signature public key, the device being added and the
 * device doing the adding.
 */
package com.evrinor.identity.common.usecase.devices

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.generated.serialization.versioned.evrinor_common.DeviceDataModelMarkerSerializer
import kotlinx.serialization.Serializable

/**
 * Both Device fields use DeviceDataModelMarkerSerializer instead of Device's default serializer.
 */
@Serializable
data class AddDeviceRequest(
    val userId: EvriNorUserId,
    val userPublicKey: SignaturePublicKey,
    @Serializable(DeviceDataModelMarkerSerializer::class)
    val newDevice: Device,
    @Serializable(DeviceDataModelMarkerSerializer::class)
    val adderDevice: Device
)
