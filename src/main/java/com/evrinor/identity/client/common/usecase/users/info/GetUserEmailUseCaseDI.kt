/*
 * Binds the e-mail lookup client interface in the Kodein container to a single shared
 * implementation, built on first request.
 */
package com.evrinor.identity.client.common.usecase.users.info

import com.evrinor.identity.common.usecase.users.info.GetUserEmailUseCase
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Registers one shared client for the email lookup; its Ktor client, server management and key
 * management all come from this DI container.
 */
fun DI.MainBuilder.getUserEmailUseCaseDI() {
    bind<GetUserEmailUseCase.GetUserEmailUseCaseClient> {
        singleton {
            // All three dependencies are resolved by type from the same container, so their
            // bindings must exist when this singleton is first requested.
            GetUserEmailUseCaseClientImpl(
                httpClient = instance(),
                knownServerManagement = instance(),
                clientKeyManagement = instance()
            )
        }
    }
}
