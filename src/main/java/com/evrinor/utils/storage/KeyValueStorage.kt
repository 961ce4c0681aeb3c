/*
 * Contract for storage with string keys and string values, where providedJson supplies the Json
 * that the load and store extensions use for typed values.
 */
package com.evrinor.utils.storage

import kotlinx.serialization.json.Json

interface KeyValueStorage {
    fun providedJson(): Json
    fun storeString(key: String, value: String)
    fun loadString(key: String): String?
    fun loadStringOrThrow(key: String): String
    fun isKeyPresent(key: String): Boolean
    fun removeKey(key: String)
    fun getAllKeys(): Set<String>
    fun clearStorage()
}
