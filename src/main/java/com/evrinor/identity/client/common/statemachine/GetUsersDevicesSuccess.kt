/*
 * Serializable action for the identity device state machine that reports a successful device
 * lookup, tagged with its operationId.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.crypto.Device
import com.evrinor.generated.serialization.versioned.evrinor_common.DeviceDataModelMarkerSerializer
import kotlinx.serialization.Serializable

/**
 * Has the same fields and defaults as GetUsersDevicesFailure, so only the type tells the two
 * results apart.
 */
@Serializable
data class GetUsersDevicesSuccess(
    val devices: List<@Serializable(with = DeviceDataModelMarkerSerializer::class) Device>? = null,
    val operationId: UInt,
    val failureReason: String? = null
) : IdentityDeviceOperationAction()
