package com.evrinor.memento.common.components

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

/**
 * Registers a factory, so each resolve with a configuration builds a new controller bound to that
 * configuration's id and provider.
 */
fun DI.MainBuilder.oneDriveRemoteStorageProviderDI() {
    bind {
        factory { config: StorageControllerConfiguration ->
            OneDriveRemoteStorageController(config.storageControllerId, instance(), config.remoteStorageProvider)
        }
    }
}
