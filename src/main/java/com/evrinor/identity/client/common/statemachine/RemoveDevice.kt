/*
 * Serializable IdentityDeviceOperationAction whose only data is a single DeviceId.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.user.DeviceId
import kotlinx.serialization.Serializable

@Serializable
data class RemoveDevice(val deviceId: DeviceId): IdentityDeviceOperationAction()
