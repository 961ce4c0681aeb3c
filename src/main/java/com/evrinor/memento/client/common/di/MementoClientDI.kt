/*
 * Collects the client's dependency registrations into a single Kodein builder extension by calling
 * each feature's own registration function in turn: state submachines, use cases, the OAuth2
 * manager, the local and remote storage providers, then the sync and user managers.
 */
package com.evrinor.memento.client.common.di

import com.evrinor.common.oauth.oauth2Manager
import com.evrinor.memento.client.common.component.memento_user.mementoUserManager
import com.evrinor.memento.client.common.component.sync.mementoSyncManager
import com.evrinor.memento.client.common.statemachine.memento_user.mementoUserSubmachineDI
import com.evrinor.memento.client.common.statemachine.navigation.navigationSubmachine
import com.evrinor.memento.client.common.statemachine.storage.remoteStorageSubmachineDI
import com.evrinor.memento.client.common.usecase.remote_storage.clientAddRemoteStorageCredentialsUseCaseDI
import com.evrinor.memento.client.common.usecase.user.clientMementoUserCreationUseCaseDI
import com.evrinor.memento.client.common.usecase.user.clientMementoUserSyncUseCase
import com.evrinor.memento.common.components.dropboxRemoteStorageProviderDI
import com.evrinor.memento.common.components.googleRemoteStorageProviderDI
import com.evrinor.memento.common.components.localStorageProviderDI
import com.evrinor.memento.common.components.oneDriveRemoteStorageProviderDI
import com.evrinor.memento.common.components.remoteStorageProviderManagerDI

import org.kodein.di.DI

/**
 * Runs inside a Kodein `DI { }` block. Every call adds bindings to the same builder, so any call
 * that binds a type already bound throws unless overriding is allowed.
 */
fun DI.MainBuilder.mementoClientDI() {
    remoteStorageSubmachineDI()
    mementoUserSubmachineDI()
    navigationSubmachine()
    clientMementoUserCreationUseCaseDI()
    clientAddRemoteStorageCredentialsUseCaseDI()
    clientMementoUserSyncUseCase()
    oauth2Manager()
    localStorageProviderDI()
    remoteStorageProviderManagerDI()
    googleRemoteStorageProviderDI()
    oneDriveRemoteStorageProviderDI()
    dropboxRemoteStorageProviderDI()

    mementoSyncManager()
    mementoUserManager()
    // Reached only if every registration call above returned without throwing.
    println("mementoClientDI done")
}
