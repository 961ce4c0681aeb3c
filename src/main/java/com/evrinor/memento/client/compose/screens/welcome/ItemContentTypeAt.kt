package com.evrinor.memento.client.compose.screens.welcome

import com.evrinor.memento.common.components.LocalDrive

/**
 * Turns a content-type function that takes a drive into the index-based form that lazy lists
 * expect. It looks up `items[index]`, so the index must be valid for `items`.
 */
internal class ItemContentTypeAt(
    private val contentType: (LocalDrive) -> Any?,
    private val items: List<LocalDrive>
) : (@ParameterName(name = "index") Int) -> @ParameterName("type") Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
