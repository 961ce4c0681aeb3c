/*
 * Maps a list index to a content type, returning null for every index.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import kotlin.jvm.internal.Lambda

private class IndexedItemContentTypeLambda(
    private val items: List<Any>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        // Indexing items first means an index outside the list throws before null is returned.
        val `object` = items[index]
        return null
    }
}
