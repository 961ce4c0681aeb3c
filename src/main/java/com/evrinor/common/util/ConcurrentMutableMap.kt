package com.evrinor.common.util

/**
 * Holder for a mutable map, backed by a plain insertion-ordered map on this platform.
 */
class ConcurrentMutableMap<K, V> {

    /**
     * A plain mutableMapOf(), which keeps insertion order.
     */
    val delegate: MutableMap<K, V> = mutableMapOf()
}
