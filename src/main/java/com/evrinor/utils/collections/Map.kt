package com.evrinor.utils.collections

/**
 * If needed switch all keys and values in the map
 */
fun <K, V : Any> Map<K, V>.switchKeysAndValues(): Map<V, K> {
    // When several keys share a value, toMap keeps the last pair, so earlier keys for that value
    // are lost.
    return this.map {
        it.value to it.key
    }.toMap()
}
