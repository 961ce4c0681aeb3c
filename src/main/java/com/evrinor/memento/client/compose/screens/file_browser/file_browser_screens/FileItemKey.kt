/*
 * Builds the lazy-list key for a row by concatenating the item location, its stale time in epoch
 * milliseconds and the column index into a string.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode

internal class FileItemKey(private val columnIndex: Int) : (Int, Pair<Int, PresentableFileItemNode>) -> Any {
    override fun invoke(index: Int, item: Pair<Int, PresentableFileItemNode>): Any {
        // The leading empty string forces string concatenation. Because the key includes the stale
        // time, a row's key changes whenever that time changes.
        return "" + item.second.mementoFileItem.location + item.second.staleTime.toEpochMilliseconds() + columnIndex
    }
}
