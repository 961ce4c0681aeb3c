/*
 * Returns null as the content type for every index, after reading items[index].
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

class ItemContentTypeProvider<T>(private val items: List<T>) : (Int) -> Any?{

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
