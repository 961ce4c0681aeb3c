/*
 * Declares the contract for managing local drive storages and binds it in Kodein as a singleton.
 * Every injection therefore shares one LocalStorageProviderImpl.
 */
package com.evrinor.memento.common.components

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Local drives the user added as storages, one LocalStorageController each.
 */
interface LocalStorageProvider : StorageProvider {
    fun getLocalDrives(): Set<LocalDrive>
    fun addStorageController(drive: LocalDrive): String
    fun removeStorageController(storageControllerId: String)
    fun getStorageState(storageControllerId: String): IndividualStorageState?
    fun listenForLocalDriveChanges(addRemoveListener: LocalDriveAddRemoveListeners): ListenerCancel
    fun rename(storageControllerId: String, newName: String)
    fun reset()
}

public fun DI.MainBuilder.localStorageProviderDI() {
    // instance() resolves the first constructor argument from this container, and di passes the
    // container itself along.
    bind<LocalStorageProvider> { singleton { LocalStorageProviderImpl(instance(), di) } }
}
