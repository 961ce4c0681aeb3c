/*
 * Keeps the remote storage accounts in three pieces of state: a persisted map of records keyed by
 * controller id, a live map of controllers built from those records, and a persisted records hash.
 * Construction rebuilds the controllers from the stored records through the DI container.
 * addStorageController and removeAccount change both maps together, while the credential and name
 * updates change only the records. Records are replaced by assigning new copies, so every record
 * change goes through the property delegate's setter. reset empties all three.
 */
package com.evrinor.memento.common.components

import com.evrinor.common.components.EncryptionPersistor
import com.evrinor.common.components.encryptedWhenPersisted
import com.evrinor.common.model.AuthorizationAndRefreshToken
import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.generated.serialization.versioned.evrinor_crypto.HashedDataDataModelMarkerSerializer
import com.evrinor.generated.serialization.versioned.memento_common.RemoteStorageProviderMapDataModelMarkerSerializer
import com.evrinor.memento.common.usecase.remote_storage.RemoteStorageProviderRecord
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.singleton
import org.kodein.type.generic

/**
 * Registers the provider as a singleton. The persistor comes from the container, and the container
 * itself is passed in so that controllers can be resolved later.
 */
public fun DI.MainBuilder.remoteStorageProviderManagerDI() {
    bind<RemoteStorageProvider> { singleton { RemoteStorageProviderImpl(instance(), di) } }
}

class RemoteStorageProviderImpl(
    persistor: EncryptionPersistor,
    val di: DI,
) : RemoteStorageProvider {
    /**
     * Persisted record map. It is never changed in place: each method builds a copy and assigns
     * it.
     */
    private var remoteStorageProviderMap: RemoteStorageProviderMap by encryptedWhenPersisted(
        persistor = persistor,
        initialValue = { RemoteStorageProviderMap() },
        customSerialization = null,
        specificSerializer = RemoteStorageProviderMapDataModelMarkerSerializer
    )

    /**
     * This map lives only in memory and is rebuilt from the records in init, so its keys follow
     * the record map's keys.
     */
    private var storageControllerMap: Map<String, RemoteStorageController>

    /**
     * Defaults to an empty HashedData. This class only stores and returns the value; callers
     * supply it through updateCurrentRecordsHash.
     */
    private var currentHash: HashedData by encryptedWhenPersisted(
        persistor = persistor,
        initialValue = { HashedData(UByteArray(0), 0) },
        customSerialization = null,
        specificSerializer = HashedDataDataModelMarkerSerializer
    )

    init {
        // Runs after both delegated properties are initialised, because property initialisers and
        // init blocks execute in declaration order, so the stored records are already readable
        // here.
        storageControllerMap = remoteStorageProviderMap.map.map { credentialsPairRaw ->
            val storageControllerType = credentialsPairRaw.value.storageType
            val storageControllerId = credentialsPairRaw.key
            val controllerConfig = StorageControllerConfiguration(this, storageControllerId)
            // Resolves a controller through a DI binding that takes a
            // StorageControllerConfiguration argument, chosen by the record's storage type. Any
            // other type throws, which aborts construction.
            val communicator = when (storageControllerType) {
                SupportedStorageProviderType.GOOGLE_GDRIVE -> {
                    di.direct.Instance(
                        argType = generic<StorageControllerConfiguration>(),
                        type = generic<GoogleRemoteStorageController>(),
                        tag = null,
                        arg = controllerConfig
                    )
                }
                SupportedStorageProviderType.MICROSOFT_ONEDRIVE -> {
                    di.direct.Instance(
                        argType = generic<StorageControllerConfiguration>(),
                        type = generic<OneDriveRemoteStorageController>(),
                        tag = null,
                        arg = controllerConfig
                    )
                }
                SupportedStorageProviderType.DROPBOX -> {
                    di.direct.Instance(
                        argType = generic<StorageControllerConfiguration>(),
                        type = generic<DropboxRemoteStorageController>(),
                        tag = null,
                        arg = controllerConfig
                    )
                }
                else -> {
                    throw RuntimeException("Unsupported controller type in remote storage provider")
                }
            }
            // The record id becomes the controller's key, so both maps share the same ids.
            Pair(credentialsPairRaw.key, communicator)
        }.toMap()
    }

    override fun addStorageController(
        storageControllerId: String,
        credentials: RemoteStorageProviderRecord
    ) {
        // Map plus a pair replaces an existing key. For example, adding id "a" twice leaves one
        // record, the second one, and one controller for it.
        remoteStorageProviderMap =
            remoteStorageProviderMap.copy(
                remoteStorageProviderMap.map +
                    Pair(
                        storageControllerId,
                        credentials
                    )
            )
        val providerType = credentials.storageType
        val controllerConfig = StorageControllerConfiguration(this, storageControllerId)
        val communicator = when (providerType) {
            SupportedStorageProviderType.GOOGLE_GDRIVE -> {
                di.direct.Instance(
                    argType = generic<StorageControllerConfiguration>(),
                    type = generic<GoogleRemoteStorageController>(),
                    tag = null,
                    arg = controllerConfig
                )
            }
            SupportedStorageProviderType.MICROSOFT_ONEDRIVE -> {
                di.direct.Instance(
                    argType = generic<StorageControllerConfiguration>(),
                    type = generic<OneDriveRemoteStorageController>(),
                    tag = null,
                    arg = controllerConfig
                )
            }
            SupportedStorageProviderType.DROPBOX -> {
                di.direct.Instance(
                    argType = generic<StorageControllerConfiguration>(),
                    type = generic<DropboxRemoteStorageController>(),
                    tag = null,
                    arg = controllerConfig
                )
            }
            else -> {
                throw RuntimeException("Unsupported controller type in remote storage provider")
            }
        }
        // The new controller also replaces any earlier controller under the same id.
        storageControllerMap = storageControllerMap + (Pair(storageControllerId, communicator))
    }

    override fun updateStorageControllerCredentials(
        storageControllerId: String,
        credentials: AuthorizationAndRefreshToken
    ) {
        // The `!!` throws for an unknown id. Only the token field of the record changes, and the
        // existing controller is kept.
        val remoteStorageProviderCredentials = remoteStorageProviderMap.map[storageControllerId]!!
        remoteStorageProviderMap = remoteStorageProviderMap.copy(
            remoteStorageProviderMap.map + Pair(
                storageControllerId,
                remoteStorageProviderCredentials.copy(authorizationAndRefreshToken = credentials)
            )
        )
    }

    override fun updateStorageControllerName(storageControllerId: String, newName: String) {
        // As with credentials, an unknown id throws, and only the record's name changes.
        val remoteStorageProviderCredentials = remoteStorageProviderMap.map[storageControllerId]!!
        remoteStorageProviderMap = remoteStorageProviderMap.copy(
            remoteStorageProviderMap.map + Pair(
                storageControllerId,
                remoteStorageProviderCredentials.copy(remoteStorageMementoName = newName)
            )
        )
    }

    /**
     * Returns null for ids that have no controller.
     */
    override fun getStorageController(storageControllerId: String): StorageController? {
        return storageControllerMap[storageControllerId]
    }

    /**
     * The ids are taken from the controller map, which holds the same keys as the records.
     */
    override fun listStorageIds(): Set<String> {
        return storageControllerMap.keys
    }

    override fun getAllControllers(): List<RemoteStorageController> {
        return storageControllerMap.values.toList()
    }

    /**
     * Removing an id that is not present leaves both maps unchanged.
     */
    override fun removeAccount(storageControllerId: String) {
        storageControllerMap = storageControllerMap - storageControllerId
        remoteStorageProviderMap = remoteStorageProviderMap.copy(remoteStorageProviderMap.map - storageControllerId)
    }

    override fun getCurrentRecordForStorageController(storageControllerId: String): RemoteStorageProviderRecord {
        // Throws for unknown ids instead of returning null.
        return remoteStorageProviderMap.map[storageControllerId]!!
    }

    override fun getCurrentRecordsHash(): HashedData {
        return currentHash
    }

    override fun updateCurrentRecordsHash(hash: HashedData) {
        currentHash = hash
    }

    override fun reset() {
        // All three values are reassigned, so the delegated record map and the hash also go back
        // to their empty defaults.
        storageControllerMap = mutableMapOf()
        remoteStorageProviderMap = RemoteStorageProviderMap()
        currentHash = HashedData(UByteArray(0), 0)
    }
}
