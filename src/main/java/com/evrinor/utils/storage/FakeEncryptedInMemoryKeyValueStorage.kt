/*
 * Keeps plain strings in a map while being typed as EncryptedKeyValueStorage, for code that needs
 * that type without real encryption. All state lives in the public map and is lost with the
 * instance.
 */
package com.evrinor.utils.storage

import kotlinx.serialization.json.Json

class FakeEncryptedInMemoryKeyValueStorage(val json: Json) : EncryptedKeyValueStorage {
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
        return map[key] ?: throw KeyNotPresentException(key)
    }

    override fun isKeyPresent(key: String): Boolean {
        return map.containsKey(key)
    }

    override fun removeKey(key: String) {
        map.remove(key)
    }

    override fun getAllKeys(): Set<String> {
        // Returns the live key view, so later stores and removals show through it.
        return map.keys
    }

    override fun clearStorage() {
        map.clear()
    }
}
