/*
 * Test server that answers every device-list query with the common test user device, whatever user
 * id is given.
 */
package com.evrinor.identity.common.usecase.devices

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.common.test.getCommonTestUserDevice

class FakeServerGetDevicesUseCase : GetDevicesUseCase.GetDevicesUseCaseServer {
    override fun provideDevicesForUser(userId: EvriNorUserId): List<Device> {
        return listOf(getCommonTestUserDevice())
    }
}
