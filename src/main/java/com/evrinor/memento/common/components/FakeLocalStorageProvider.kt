/*
 * Stands in for a LocalStorageProvider by keeping storage controllers and their states in two
 * in-memory maps, without touching any drive. addStorageController creates a FakeStorageController
 * under a random id. The get and list calls read the maps, and rename writes a state entry for a
 * controller that already exists. Each change swaps in a new immutable map rather than mutating
 * one, and reset empties both maps.
 */
package com.evrinor.memento.common.components

import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import com.evrinor.utils.random.UnsecureRandomExtensions
import kotlin.random.Random

class FakeLocalStorageProvider: LocalStorageProvider {

    /**
     * Keyed by the generated id. The whole map is replaced on each change, so a key set returned
     * earlier by listStorageIds does not change afterwards.
     */
    var storageControllerMap: Map<String, StorageController> = mapOf()

    /**
     * Filled only by rename or by direct assignment, so getStorageState returns null for a
     * controller until it has been renamed.
     */
    var storageControllerStateMap: Map<String, IndividualStorageState> = mapOf()

    override fun getLocalDrives(): Set<LocalDrive> {
        TODO("Not yet implemented")
    }

    override fun addStorageController(drive: LocalDrive): String {
        // The id is random and has nothing to do with the drive, which is not kept. Two calls with
        // the same drive give two separate controllers.
        val id = with(UnsecureRandomExtensions) { Random.unsecureRandomUrlSafeBase64String(15) }
        storageControllerMap = storageControllerMap.plus(id to FakeStorageController(id))
        return id
    }

    override fun getStorageState(storageControllerId: String): IndividualStorageState? {
        return storageControllerStateMap[storageControllerId]
    }

    override fun listenForLocalDriveChanges(addRemoveListener: LocalDriveAddRemoveListeners): ListenerCancel {
        return ListenerCancel{}
    }

    override fun removeStorageController(storageControllerId: String) {
        storageControllerMap = storageControllerMap.minus(storageControllerId)
    }

    override fun getStorageController(storageControllerId: String): StorageController? {
        return storageControllerMap[storageControllerId]
    }

    override fun listStorageIds(): Set<String> {
        return storageControllerMap.keys
    }

    override fun reset() {
        storageControllerMap = mapOf()
        storageControllerStateMap = mapOf()
    }

    override fun rename(storageControllerId: String, newName: String) {
        // Throws NullPointerException for an id that is not in storageControllerMap; the
        // controller itself is not used after this.
        val oldStorageController = storageControllerMap[storageControllerId]!!
        val oldStorageControllerState = storageControllerStateMap[storageControllerId]
        // Without a stored state, a default one is built (TEST type, both sizes 0u) and only
        // storageMementoName is replaced. For example, renaming id "a" to "Photos" stores a state
        // named "Photos" whose other fields keep the defaults.
        val newStorageControllerState = (oldStorageControllerState ?: IndividualStorageState(storageControllerId, "Fake storage controller", SupportedStorageProviderType.TEST, 0u,0u)).copy(storageMementoName = newName)
        storageControllerStateMap = storageControllerStateMap.plus(storageControllerId to newStorageControllerState)
    }

}
