package com.evrinor.identity.client.common.usecase

import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.identity.common.usecase.devices.AddDeviceUseCase
import io.ktor.client.HttpClient
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Registers one shared instance for the whole container; its three dependencies must already be
 * bound or lookup fails at first use.
 */
fun DI.MainBuilder.clientAddDeviceUseCaseImpl() {
    bind<AddDeviceUseCase.AddDeviceUseCaseClient> {
        singleton {
            val networkClient = instance<HttpClient>()
            val knownServerManagement = instance<KnownServerManagement>()
            val clientKeyManagement = instance<ClientKeyManagement>()
            // Argument order must match the constructor: network client, known servers, then
            // client keys.
            ClientAddDeviceUseCaseImpl(
                networkClient,
                knownServerManagement,
                clientKeyManagement
            )
        }
    }
}
