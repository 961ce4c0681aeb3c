/*
 * Typed wrappers that turn values into JSON strings through providedJson before storing them, and
 * back after loading.
 */
package com.evrinor.utils.storage

import kotlinx.serialization.encodeToString

inline fun <reified Type> KeyValueStorage.load(key: String) : Type {
    // A missing key gives null, which the cast accepts only when Type is nullable.
    return this.loadString(key)?.let {
        this.providedJson().decodeFromString<Type?>(it)
    } as Type
}

inline fun <reified VALUE_TYPE : Any> KeyValueStorage.store(key: String, value: VALUE_TYPE) {
    storeString(key, this.providedJson().encodeToString<VALUE_TYPE>(value))
}
