package com.evrinor.common.client.compose.overlay.operations

// Every item shares the same (null) content type
internal class ItemsIndexedContentType(
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index, even though the item itself is unused.
        items[index]
        return null
    }
}
