package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.components.EncryptionPersistor
import com.evrinor.common.oauth.OAuth2Client
import com.evrinor.common.statemachine.StateMachine
import com.evrinor.memento.client.common.component.memento_user.MementoUserManager
import com.evrinor.memento.client.common.component.sync.StoredSyncManager
import com.evrinor.memento.common.components.LocalStorageProvider
import com.evrinor.memento.common.components.RemoteStorageProvider
import com.evrinor.memento.common.usecase.remote_storage.ManageRemoteStorageCredentialsUseCase
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Registers UserFileStorageSubMachine in the Kodein DI container. Each of the eight constructor
 * dependencies must already be bound elsewhere, or resolving the singleton fails at runtime.
 */
fun DI.MainBuilder.remoteStorageSubmachineDI() {
    bind {
        // Singleton, so every injection point shares one sub-machine, which is built lazily on
        // first request.
        singleton {
            // Arguments are positional, so their order must match the constructor's parameter
            // order.
            UserFileStorageSubMachine(
                instance<StateMachine>(),
                instance<OAuth2Client>(),
                instance<ManageRemoteStorageCredentialsUseCase.ManageRemoteStorageCredentialsUseCaseClient>(),
                instance<RemoteStorageProvider>(),
                instance<LocalStorageProvider>(),
                instance<StoredSyncManager>(),
                instance<MementoUserManager>(),
                instance<EncryptionPersistor>()
            )
        }
    }
}
