/*
 * Declares device rename and removal as client and server contracts. The client acts by device id
 * alone, while the server also takes a user id and receives renames as a general modification
 * request that returns the updated device.
 */
package com.evrinor.identity.common.usecase.devices

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.user.DeviceId
import com.evrinor.common.model.user.EvriNorUserId

object ModifyDeviceUseCase {
    interface ModifyDeviceUseCaseClient {
        suspend fun renameDevice(deviceId: DeviceId, newName: String): Device
        suspend fun removeDevice(deviceId: DeviceId)
    }

    interface ModifyDeviceUseCaseServer {
        suspend fun modifyDevice(userId: EvriNorUserId, deviceId: DeviceId, modificationRequest: DeviceModificationRequest): Device
        suspend fun removeDevice(userId: EvriNorUserId, deviceId: DeviceId)
    }
}
