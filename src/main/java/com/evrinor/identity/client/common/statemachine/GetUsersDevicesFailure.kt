/*
 * Serializable action for the identity device state machine that reports a failed device lookup,
 * tagged with its operationId.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.crypto.Device
import com.evrinor.generated.serialization.versioned.evrinor_common.DeviceDataModelMarkerSerializer
import kotlinx.serialization.Serializable

/**
 * Each listed Device uses DeviceDataModelMarkerSerializer; devices and failureReason default to
 * null when omitted.
 */
@Serializable
data class GetUsersDevicesFailure(
    val devices: List<@Serializable(with = DeviceDataModelMarkerSerializer::class) Device>? = null,
    val operationId: UInt,
    val failureReason: String? = null
) : IdentityDeviceOperationAction()
