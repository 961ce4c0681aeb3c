package com.evrinor.memento.client.compose.screens.welcome

import com.evrinor.memento.common.components.LocalDrive

/**
 * Turns a key function that takes a drive into an index-based key lookup. Compose requires each
 * key to be unique and non-null within the list.
 */
internal class ItemKey(
    private val key: (LocalDrive) -> Any,
    private val items: List<LocalDrive>
) : (@ParameterName(name = "index") Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
