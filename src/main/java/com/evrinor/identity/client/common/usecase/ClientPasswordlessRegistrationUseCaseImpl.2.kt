package com.evrinor.identity.client.common.usecase

import com.evrinor.identity.common.usecase.registration.PasswordlessRegistrationUseCase
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Registers the client passwordless registration use case so every request for the interface
 * resolves through this binding.
 */
public fun DI.MainBuilder.passwordlessRegistrationUseCaseImpl() {
    bind<PasswordlessRegistrationUseCase.PasswordlessRegistrationUseCaseClient> {
        // Singleton scope means one instance per container, shared by all callers.
        singleton {
            ClientPasswordlessRegistrationUseCaseImpl(
                    httpClient = instance(),
                    knownServerManagement = instance()
            )
        }
    }
}
