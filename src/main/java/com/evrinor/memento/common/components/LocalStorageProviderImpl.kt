/*
 * Keeps an encrypted, persisted registry of local-drive storage controllers keyed by random ids,
 * plus an in-memory map of controller objects built from it at construction. Add, remove and reset
 * reassign both maps together so they stay in step, while custom display names live in a separate
 * persisted map. On Windows a coroutine polls the drive list every two seconds and tells
 * registered listeners which drives appeared or vanished. Listeners stay registered until the
 * handle returned by listenForLocalDriveChanges is invoked.
 */
package com.evrinor.memento.common.components

import com.evrinor.common.components.EncryptionPersistor
import com.evrinor.common.components.encryptedWhenPersisted
import com.evrinor.generated.serialization.versioned.memento_common.CustomNameMapDataModelMarkerSerializer
import com.evrinor.generated.serialization.versioned.memento_common.LocalStorageMapDataModelMarkerSerializer
import com.evrinor.memento.common.components.file_validation.logger
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import com.evrinor.utils.JvmOperatingSystem
import com.evrinor.utils.PlatformInformation
import com.evrinor.utils.random.UnsecureRandomExtensions
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.random.Random
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.kodein.di.DI

class LocalStorageProviderImpl(
        persistor: EncryptionPersistor,

        val di: DI,

        ) : LocalStorageProvider {

    /**
     * Every change in this class replaces the whole map with a modified copy, so each update is a
     * reassignment through the persistor delegate rather than an in-place mutation.
     */
    var localStorageMap: LocalStorageMap by persistor.encryptedWhenPersisted(
            initialValue = { LocalStorageMap() },
            specificSerializer = LocalStorageMapDataModelMarkerSerializer
    )



    /**
     * Built once from the persisted map; afterwards only the add, remove and reset methods keep it
     * matching localStorageMap.
     */
    var localStorageControllerMap: Map<String, StorageController> = localStorageMap.map.mapValues { (k, v) ->
        LocalStorageController(k, v.localDrive)
    }

    var customNameMap: CustomNameMap by persistor.encryptedWhenPersisted(
            initialValue = { CustomNameMap() },
            specificSerializer = CustomNameMapDataModelMarkerSerializer
    )

    /**
     * With the Unconfined dispatcher the polling loop starts on the constructing thread and runs
     * there until its first delay.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Unconfined)

    /**
     * A copy-on-write set lets listeners be added or removed while the polling loop is iterating
     * over them.
     */
    val listeners: MutableSet<LocalDriveAddRemoveListeners> = CopyOnWriteArraySet()

    /**
     * Seeded from the drives of registered controllers, not from all attached drives, so with {C}
     * registered and {C, D} attached the first poll reports D as added.
     */
    var presentLocalDrives: Set<LocalDrive> = localStorageMap.map.values.map { it.localDrive }.toSet()

    init {
        if (PlatformInformation.jvmOperatingSystem == JvmOperatingSystem.WINDOWS) {
            // Poll the drive list and notify listeners about added and removed drives
            coroutineScope.launch {
                do {
                    val currentState = LocalStorageDriveHelper.allDrives
                    if (currentState != presentLocalDrives) {
                        listeners.forEach {
                            // The differences are recomputed for each listener, and each listener
                            // gets added before removed; either set can be empty.
                            val removed = presentLocalDrives - currentState
                            val added = currentState - presentLocalDrives
                            it.added(added)
                            it.removed(removed)
                        }
                        // Updated even when no listener is registered, so a listener added later
                        // hears only about changes after this point.
                        presentLocalDrives = currentState
                    }
                    delay(2.seconds)
                } while (true)
            }
        }
    }

    /**
     * The helper is read twice, once for logging and once for the returned set.
     */
    override fun getLocalDrives(): Set<LocalDrive> {
        LocalStorageDriveHelper.allDrives.forEach {
            logger.debug("DRIVE $it")
        }
        return LocalStorageDriveHelper.allDrives
    }

    override fun addStorageController(drive: LocalDrive): String {
        // The random id becomes the key in both maps and is what callers pass to the other
        // methods.
        val randomId = with(UnsecureRandomExtensions) { Random.unsecureRandomUrlSafeBase64String(15) }
        localStorageMap = localStorageMap.copy(map = localStorageMap.map + Pair(randomId, LocalStorageControllerPersistableData(drive.name, drive)))
        localStorageControllerMap = localStorageControllerMap + Pair(randomId, LocalStorageController(randomId, drive))

        return randomId
    }

    override fun removeStorageController(storageControllerId: String) {
        localStorageMap = localStorageMap.copy(map = localStorageMap.map - storageControllerId)
        localStorageControllerMap = localStorageControllerMap - storageControllerId
    }

    override fun getStorageController(storageControllerId: String): StorageController? {
        return localStorageControllerMap[storageControllerId]
    }

    override fun listStorageIds(): Set<String> {
        return localStorageMap.map.keys
    }

    override fun getStorageState(storageControllerId: String): IndividualStorageState {
        // The id must name a registered LocalStorageController; otherwise the cast throws.
        val it = (localStorageControllerMap[storageControllerId] as LocalStorageController).getStorageInfoBlocking()

        // A custom name set through rename takes precedence over the drive's own display name.
        val name =  customNameMap.map[storageControllerId] ?: it.displayName
        // Free space is total minus used, so a 500-unit drive with 120 used reports 380.
        return IndividualStorageState(
                storageControllerId,
                name,
                SupportedStorageProviderType.LOCAL,
                it.totalSize - it.usedSize,
                it.totalSize,
                null
        )
    }

    override fun listenForLocalDriveChanges(addRemoveListener: LocalDriveAddRemoveListeners): ListenerCancel {
        listeners.add(addRemoveListener)
        // Cancelling more than once is harmless because removing an absent listener does nothing.
        return ListenerCancel {
            listeners.remove(addRemoveListener)
        }
    }

    override fun rename(storageControllerId: String, newName: String) {
        // Renaming the same id again replaces the earlier name.
        customNameMap = customNameMap.copy(map = customNameMap.map + Pair(storageControllerId, newName))
    }

    /**
     * Only the controller maps are cleared; custom names and drive listeners are kept.
     */
    override fun reset() {
        localStorageMap = LocalStorageMap()
        localStorageControllerMap = emptyMap()
    }
}
