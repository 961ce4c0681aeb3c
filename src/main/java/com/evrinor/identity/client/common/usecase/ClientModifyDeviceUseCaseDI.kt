/*
 * Registers the client modify-device use case as a Kodein singleton, so every lookup in one
 * container shares one instance.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.identity.common.usecase.devices.ModifyDeviceUseCase
import org.kodein.di.DI
import org.kodein.di.bindSingleton
import org.kodein.di.instance

fun DI.MainBuilder.clientModifyDeviceUseCase() {
    bindSingleton<ModifyDeviceUseCase.ModifyDeviceUseCaseClient> {
        // Each instance() resolves a constructor argument by type, so matching bindings must exist
        // when this is first requested.
        ClientModifyDeviceUseCase(instance(), instance(), instance())
    }
}
