/*
 * Turns a key function of index and item into a function of the index alone.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import kotlin.jvm.internal.Lambda

private class IndexedItemKeyLambda(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : Lambda<Any>(1), Function1<Int, Any> {
    /**
     * The item comes from items at that index, so an out-of-range index throws
     * IndexOutOfBoundsException.
     */
    override operator fun invoke(index: Int): Any = key.invoke(index, items[index])
}
