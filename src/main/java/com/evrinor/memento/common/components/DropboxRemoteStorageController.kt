package com.evrinor.memento.common.components

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

fun DI.MainBuilder.dropboxRemoteStorageProviderDI() {

    bind<DropboxRemoteStorageController> {
        // A new controller is built per configuration; only the middle argument comes from the
        // container.
        factory { config: StorageControllerConfiguration ->
            DropboxRemoteStorageController(
                config.storageControllerId,
                instance(),
                config.remoteStorageProvider
            )
        }
    }
}
