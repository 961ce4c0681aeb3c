/*
 * Action asking to rename one device; it carries the device's id and new name, and can be encoded
 * with kotlinx.serialization.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.user.DeviceId
import kotlinx.serialization.Serializable

@Serializable
data class RenameDevice(val deviceId: DeviceId, val newName: String) : IdentityDeviceOperationAction()
