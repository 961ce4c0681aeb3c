/*
 * Adapts a two-argument key function to an index-only lookup by fetching items[index] and passing
 * both.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

class ItemKeyProvider<T>(private val key: (Int, T) -> Any, private val items: List<T>): (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }



}
