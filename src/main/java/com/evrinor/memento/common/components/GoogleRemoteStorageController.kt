package com.evrinor.memento.common.components

import io.ktor.client.HttpClient
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

/**
 * Each resolution builds a new controller from the given configuration's id and provider, sharing
 * the bound HttpClient.
 */
fun DI.MainBuilder.googleRemoteStorageProviderDI() {
    bind {
        factory { storageControllerConfiguration: StorageControllerConfiguration ->
            GoogleRemoteStorageController(storageControllerConfiguration.storageControllerId, instance<HttpClient>(), storageControllerConfiguration.remoteStorageProvider)
        }
    }
}
