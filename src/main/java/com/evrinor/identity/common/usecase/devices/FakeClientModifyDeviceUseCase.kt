/*
 * Stands in for the client side of device modification in tests by implementing
 * ModifyDeviceUseCaseClient's remove and rename calls.
 */
package com.evrinor.identity.common.usecase.devices

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.user.DeviceId

class FakeClientModifyDeviceUseCase : ModifyDeviceUseCase.ModifyDeviceUseCaseClient {
    override suspend fun removeDevice(deviceId: DeviceId) {
        TODO("not implemented yet")
    }

    override suspend fun renameDevice(deviceId: DeviceId, newName: String): Device {
        TODO("not implemented yet")
    }
}
