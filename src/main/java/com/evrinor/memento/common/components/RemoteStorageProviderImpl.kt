package com.evrinor.memento.common.components

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

public fun DI.MainBuilder.remoteStorageProviderManagerDI() {
    // One shared RemoteStorageProviderImpl, given an injected dependency and the container itself
    // for later lookups.
    bind<RemoteStorageProvider> { singleton { RemoteStorageProviderImpl(instance(), di) } }
}
