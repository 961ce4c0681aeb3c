package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.crypto.Device
import com.evrinor.generated.serialization.versioned.evrinor_common.DeviceDataModelMarkerSerializer
import kotlinx.serialization.Serializable

/**
 * Action delivered when first device of identity is successfully registered to network
 *
 * operationId matches original action's operationId
 * device - device that was added initially
 */
@Serializable
data class InitialDeviceSuccessfullyRegistered(
    val operationId :UInt,
    @Serializable(with = DeviceDataModelMarkerSerializer::class)
    val device: Device) : IdentityRegistrationAction()
