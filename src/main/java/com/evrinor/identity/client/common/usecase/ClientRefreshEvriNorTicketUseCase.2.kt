package com.evrinor.identity.client.common.usecase

import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.identity.common.usecase.devices.RefreshEvriNorTicketUseCase
import io.ktor.client.HttpClient
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Registers the client implementation of the ticket-refresh use case in the Kodein container, so
 * callers depending on the interface get ClientRefreshEvriNorTicketUseCase.
 */
fun DI.MainBuilder.clientRefreshEvriNorTicketUseCase() {
    bind<RefreshEvriNorTicketUseCase.RefreshEvriNorTicketUseCaseClient> {
        // Singleton: one instance per container, created lazily on first request and reused
        // afterwards.
        singleton {
            ClientRefreshEvriNorTicketUseCase(instance<HttpClient>(),
                    instance<KnownServerManagement>(),
                    instance<ClientKeyManagement>())
        }
    }
}
