package com.evrinor.memento.client.common.usecase.user

import com.evrinor.memento.common.usecase.user.MementoUserSyncUseCase
import org.kodein.di.DI
import org.kodein.di.bindSingleton
import org.kodein.di.instance

/**
 * Registers one shared client sync use case; its three constructor dependencies are resolved from
 * this container.
 */
fun DI.MainBuilder.clientMementoUserSyncUseCase() {
    bindSingleton<MementoUserSyncUseCase.MementoUserSyncUseCaseClient> { ClientMementoUserSyncUseCase(instance(), instance(), instance()) }
}
