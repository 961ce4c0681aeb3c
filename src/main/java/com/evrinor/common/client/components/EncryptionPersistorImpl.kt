/*
 * Keeps decrypted values in an in-memory map and writes them, JSON-encoded and encrypted with the
 * app lock key, to a named key-value storage. Reads check the map first and fall back to loading
 * and decrypting from storage. Writes only update the map and mark the entry for syncing. A
 * coroutine flushes marked entries every ten seconds, and a shutdown notification triggers a
 * flush. Construction first moves entries from the old unnamed storage into named storage, and an
 * access-code change launches reKeyEntries with the old and new key.
 */
package com.evrinor.common.client.components

import com.evrinor.common.components.EncryptionPersistor
import com.evrinor.common.components.ValueNotPresentInStorageException
import com.evrinor.crypto.ppe.aead.NoAssociatedData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryption
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionData
import com.evrinor.crypto.ppe.aead.decrypt
import com.evrinor.utils.logging.LoggerFactory
import com.evrinor.utils.storage.KeyValueStorage
import com.evrinor.utils.storage.load
import com.evrinor.utils.storage.store
import com.evrinor.utils.versioning.DataModelMarker
import com.evrinor.utils.versioning.NullableVersionedSerializer
import com.evrinor.utils.versioning.VersionedSerializer
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class EncryptionPersistorImpl(
    val appLockManager: AppLockManager,
    val oldDeprecatedUnnamedStorage: KeyValueStorage,
    val namedStorage: KeyValueStorage,
    val json: Json,
    val shutdownNotifier: ShutdownNotifier
    ) : EncryptionPersistor() {

    /**
     * Holds a cached object together with the serializer needed to encode it again; shouldSync is
     * true while the map holds a change that storage does not.
     */
    data class PersistorEntry(
        val objectToPersist: Any?,
        val serializer: KSerializer<*>,
        val shouldSync: Boolean,
    )

    /**
     * Writers call into this map without accessMutex while a flush iterates it, and
     * ConcurrentHashMap iteration tolerates such concurrent changes.
     */
    val centralMap: MutableMap<String, PersistorEntry> = ConcurrentHashMap()

    val coroutineScope: CoroutineScope
    /**
     * Only flushes take this lock, so two flushes never run at once; stores and reads never wait
     * on it.
     */
    val accessMutex = Mutex()

    init {
        val oldStorageKeys = oldDeprecatedUnnamedStorage.getAllKeys()
        if (oldStorageKeys.isNotEmpty()) {
            logger.debug("Migrating from unnamed storage")
            // These two keys are not copied and are lost when the old storage is cleared below.
            val skipKeys = setOf("codeSet", "unsafeKeyKey")
            oldStorageKeys.filter { it !in skipKeys }.forEach {
                namedStorage.storeString(
                    it,
                    oldDeprecatedUnnamedStorage.loadString(it)!! //!! is ok here, since we must have value here, because it's getAllKeys and filtered by it
                )
            }
            // After clearing, the next start finds no old keys and skips the migration.
            oldDeprecatedUnnamedStorage.clearStorage()
            logger.debug("Migration done")
        }

        shutdownNotifier.listenForShutdown {
            logger.debug("Got shutdown notification syncing immediately")
            syncToStorageImmediately()
        }
        // With Dispatchers.Unconfined a launched block runs on the calling thread until it first
        // suspends, so an uncontended flush finishes before launch returns.
        coroutineScope = CoroutineScope(Dispatchers.Unconfined)
        appLockManager.listenForAccessCodeChange { oldKey, newKey ->
            coroutineScope.launch {
                reKeyEntries(this@EncryptionPersistorImpl, oldKey, newKey)
            }
        }

        // Loops for the life of the scope; the first flush comes one interval, 10,000 ms, after
        // construction.
        coroutineScope.launch {
            while (true) {
                delay(SYNC_TO_STORAGE_INTERVAL)
                syncToStorageImmediately()
            }
        }
    }

    /**
     * Drops cached values, including changes not yet flushed.
     */
    internal fun clearMemory() {
        centralMap.clear()
    }

    override fun clearAllData() {
        clearMemory()
        oldDeprecatedUnnamedStorage.clearStorage()
        namedStorage.clearStorage()
    }

    /**
     * Each marked entry is encoded, encrypted and stored under its key. With forceSync, entries
     * loaded by getValue and never changed are also rewritten.
     */
    override fun syncToStorageImmediately(forceSync: Boolean) {
        coroutineScope.launch {
            accessMutex.withLock {
                centralMap.forEach {
                    if (it.value.shouldSync || forceSync) {
                        logger.debug("Syncing ${it.key} to storage")
                        val objectToPersist = it.value.objectToPersist
                        val serializer = it.value.serializer
                        // A DataModelMarker object without a versioned serializer throws inside
                        // the coroutine, which ends this flush before the remaining entries are
                        // written.
                        if (it.value.objectToPersist is DataModelMarker) {
                            if (serializer is VersionedSerializer<*, *>) {
                                //This is fine
                            } else if (serializer is NullableVersionedSerializer<*, *>) {
                                //This is fine
                            } else {
                                throw RuntimeException("Serializing without versioned serializer! $serializer Entry $it Object: ${it.value.objectToPersist}")
                            }
                        }

                        val encoded = json.encodeToString(serializer as KSerializer<Any?>, objectToPersist)
                        val encryptedValue = SymmetricAuthenticatedEncryption.encrypt(
                            encoded,
                            NoAssociatedData,
                            appLockManager.inMemoryKey
                        )
                        // The entry is then replaced with a copy where shouldSync is false, but
                        // only if it still equals the entry read. A storeValue made meanwhile
                        // keeps its new entry marked, so the next flush writes it.
                        namedStorage.store(
                            it.key,
                            encryptedValue
                        )
                        //Modify shouldSync status
                        centralMap.replace(it.key, it.value, it.value.copy(shouldSync = false))
                    }
                }
            }
        }
    }

    /**
     * Only caches the value. It reaches storage at the next flush, and is lost if clearMemory or
     * clearAllData runs first.
     */
    override fun <
            DataFamilyType : DataModelMarker,
            Type : DataFamilyType,
            > storeValue(key: String, value: Type?, serializer: KSerializer<Type?>, dataFamilyKType: KType, kClass: KClass<DataFamilyType>) {
        centralMap[key] = PersistorEntry(
            value,
            serializer,
            true
        )
    }

    override fun <DataFamilyType : DataModelMarker, Type : DataFamilyType> getValue(
        key: String,
        serializer: KSerializer<Type?>,
        dataFamilyKType: KType,
        kClass: KClass<DataFamilyType>,
    ): Type? {
        // On a miss the value is decrypted and cached with shouldSync false, so later reads skip
        // storage and flushes skip it until it changes.
        val objectToPersist: DataFamilyType? = if (!centralMap.containsKey(key)) {
            if (!namedStorage.isKeyPresent(key)) {
                throw ValueNotPresentInStorageException()
            }
            val encryptedData = namedStorage.load<SymmetricAuthenticatedEncryptionData<String, NoAssociatedData>>(key)!!
            // The associated-data half of the decrypted pair is discarded.
            val (decrypted, _) = encryptedData.decrypt(appLockManager.inMemoryKey)
            val decoded = json.decodeFromString(serializer, decrypted) as DataFamilyType?

            centralMap[key] = PersistorEntry(
                decoded,
                serializer,
                false
            )
            decoded
        } else {
            centralMap[key]!!.objectToPersist as DataFamilyType?
        }
        return objectToPersist as Type?
    }

    /**
     * The nullable String serializer lets null be stored as JSON null and read back as null.
     */
    override fun storeStringValue(key: String, value: String?) {
        centralMap.put(
            key = key,
            PersistorEntry(
                objectToPersist = value,
                String.serializer().nullable,
                shouldSync = true
            )
        )
    }

    /**
     * Unlike getValue, a value read from storage is not cached, so every miss loads and decrypts
     * again.
     */
    override fun getStringValue(key: String): String? {
        val objectToPersist: String? = if (!centralMap.containsKey(key)) {
            if (!namedStorage.isKeyPresent(key)) {
                throw ValueNotPresentInStorageException()
            }
            val encryptedData = namedStorage.load<SymmetricAuthenticatedEncryptionData<String, NoAssociatedData>>(key)!!
            val (decrypted, _) = encryptedData.decrypt(appLockManager.inMemoryKey)
            val decoded = json.decodeFromString(String.serializer().nullable, decrypted)

            decoded
        } else {
            println("Not present in map $key")
            centralMap[key]!!.objectToPersist as String?
        }
        return objectToPersist
    }

    companion object {
        /**
         * Flush interval in milliseconds, 10 seconds.
         */
        internal const val SYNC_TO_STORAGE_INTERVAL: Long = 10_000L
        val logger = LoggerFactory.createLogger(EncryptionPersistorImpl::class.simpleName!!)
    }

}
