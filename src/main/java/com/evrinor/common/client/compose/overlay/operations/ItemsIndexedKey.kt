/*
 * Turns an index into a key by calling key with that index and its item.
 */
package com.evrinor.common.client.compose.overlay.operations

internal class ItemsIndexedKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
