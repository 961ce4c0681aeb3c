package com.evrinor.identity.common.usecase.devices

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.user.DeviceId
import com.evrinor.common.model.user.EvriNorUserId

class FakeServerModifyDeviceUseCase : ModifyDeviceUseCase.ModifyDeviceUseCaseServer {
    override suspend fun removeDevice(userId: EvriNorUserId, deviceId: DeviceId) {
        TODO("not implemented yet")
    }

    override suspend fun modifyDevice(
        userId: EvriNorUserId,
        deviceId: DeviceId,
        modificationRequest: DeviceModificationRequest
    ): Device {
        TODO("not implemented yet")
    }
}
