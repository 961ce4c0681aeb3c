package com.evrinor.memento.client.common.usecase.remote_storage

import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.memento.common.usecase.remote_storage.ManageRemoteStorageCredentialsUseCase
import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
import io.ktor.client.HttpClient
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Shared top-level logger, created once when the file is first loaded.
 */
val logger: Logger = LoggerFactory.createLogger("ClientManageRemoteStorageUseCaseImpl")

/**
 * Registers the client credentials use case as a singleton, so every injection shares one instance
 * and its HttpClient.
 */
fun DI.MainBuilder.clientAddRemoteStorageCredentialsUseCaseDI() {
    bind<ManageRemoteStorageCredentialsUseCase.ManageRemoteStorageCredentialsUseCaseClient> {
        singleton {
            // Key management, HTTP client and known-server instances must already be bound in the
            // same DI container.
            ClientManageRemoteStorageUseCaseImpl(
                instance<ClientKeyManagement>(),
                instance<HttpClient>(),
                instance<KnownServerManagement>()
            )
        }
    }
}
