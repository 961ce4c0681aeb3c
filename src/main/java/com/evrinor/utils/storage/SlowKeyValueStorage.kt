/*
 * Keeps string values in a map and mirrors each one to its own JSON-encoded file in a per-name
 * folder under the memento config folder. The constructor loads every .kvstorage file once, reads
 * come only from the map, and stores, removals and clears change both map and disk.
 */
package com.evrinor.utils.storage

import com.evrinor.utils.ConfigUtil
import java.io.File
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class SlowKeyValueStorage(val name : String, val json: Json) : KeyValueStorage {

    private val storageFolder : File
    val entries : MutableMap<String, String>


    init {
        val configFolder = ConfigUtil.getConfigFolder("memento")
        storageFolder = File(configFolder, "$name-kvstorage")
        storageFolder.mkdir()
        // mkdir runs first, so this empty branch is taken only if the folder could not be created.
        if (!storageFolder.exists()) {
            entries = mutableMapOf()
        } else {
            // Key is the file name without the ".kvstorage" extension (10 characters)
            entries = storageFolder.listFiles()?.filter { it.name.endsWith(".kvstorage") }?.map { it.name.dropLast(10) to it }?.associate { entry ->
                entry.first to json.decodeFromString(String.serializer(), entry.second.readText())
            }?.toMutableMap() ?: throw RuntimeException("Storage doesnt exist")
        }
    }

    override fun providedJson(): Json {
        return json
    }

    override fun storeString(key: String, value: String) {
        val file = File(storageFolder, "$key.kvstorage")
        if (!file.exists()) {
            file.createNewFile()
        }
        entries[key] = value
        // Each value is written as a JSON string, so hi is saved as "hi", matching the decode in
        // init.
        file.writeText(json.encodeToString(String.serializer(), value))
    }

    override fun loadString(key: String): String? {
        return entries[key]
    }

    override fun loadStringOrThrow(key: String): String {
        return entries[key] ?: throw KeyNotPresentException(key)
    }

    override fun isKeyPresent(key: String): Boolean {
        return entries[key] != null
    }

    override fun removeKey(key: String) {
        entries.remove(key)
        val file = File(storageFolder, "$key.kvstorage")
        file.delete()
    }

    override fun getAllKeys(): Set<String> {
        // This is the map's live key view, so later stores and removals show through it.
        return entries.keys
    }

    override fun clearStorage() {
        entries.clear()
        // The folder is recreated empty so later stores still have somewhere to write.
        storageFolder.deleteRecursively()
        storageFolder.mkdir()
    }
}
