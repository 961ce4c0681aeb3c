/*
 * Adds the client devices use case to a Kodein container.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.identity.common.usecase.devices.GetDevicesUseCase
import org.kodein.di.DI
import org.kodein.di.bindSingleton
import org.kodein.di.instance

/**
 * Registers the client-side devices use case in the Kodein container; the module must also bind
 * the three dependencies resolved below.
 */
fun DI.MainBuilder.clientGetDevicesUseCase() {
    // Singleton binding, so every injection of GetDevicesUseCaseClient shares one
    // ClientGetDevicesUseCase instance.
    bindSingleton<GetDevicesUseCase.GetDevicesUseCaseClient> {
        // The three named arguments are resolved by type when the singleton is first built, not
        // when this module function runs.
        ClientGetDevicesUseCase(
                httpClient = instance(),
                knownServerManagement = instance(),
                clientKeyManagement = instance()
        )
    }
}
