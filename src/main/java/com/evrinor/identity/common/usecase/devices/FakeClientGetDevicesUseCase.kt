/*
 * Test client that reports a device list holding only the common test user device.
 */
package com.evrinor.identity.common.usecase.devices

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.test.getCommonTestUserDevice

class FakeClientGetDevicesUseCase : GetDevicesUseCase.GetDevicesUseCaseClient {
    override suspend fun requestDeviceList(): List<Device> {
        return listOf(getCommonTestUserDevice())
    }
}
