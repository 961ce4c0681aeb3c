/*
 * Registers the client user CRUD use case with Kodein as one shared instance, created on first
 * request.
 */
package com.evrinor.memento.client.common.usecase.user

import com.evrinor.memento.common.usecase.user.MementoUserCrudUseCase
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

fun DI.MainBuilder.clientMementoUserCreationUseCaseDI() {
    bind<MementoUserCrudUseCase.MementoUserCrudUseCaseClient> {
        singleton {
            // Both arguments are resolved by type from this container.
            ClientMementoUserCreationUseCase(instance(), instance())
        }
    }
}
