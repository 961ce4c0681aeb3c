/*
 * Stores string values in a map that lives only as long as the instance, and hands its Json to the
 * typed load and store extensions.
 */
package com.evrinor.utils.storage

import kotlinx.serialization.json.Json

class InMemoryKeyValueStorage(val json: Json) : KeyValueStorage {
    /**
     * Unsynchronized LinkedHashMap, so concurrent callers need outside locking.
     */
    val map = mutableMapOf<String, String>()

    override fun providedJson(): Json {
        return json
    }

    override fun storeString(key: String, value: String) {
        map.put(key, value)
    }

    override fun loadString(key: String): String? {
        return map[key]
    }

    override fun loadStringOrThrow(key: String): String {
        // A missing key becomes KeyNotPresentException here instead of null.
        return map[key] ?: throw KeyNotPresentException(key)
    }

    override fun isKeyPresent(key: String): Boolean {
        return map.containsKey(key)
    }

    override fun removeKey(key: String) {
        map.remove(key)
    }

    override fun getAllKeys(): Set<String> {
        // Returns the live key view, which changes as the map changes.
        return map.keys
    }

    override fun clearStorage() {
        map.clear()
    }
}
