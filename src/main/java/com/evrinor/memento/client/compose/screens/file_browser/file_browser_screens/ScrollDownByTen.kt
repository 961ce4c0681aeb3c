/*
 * Suspends while scrolling the file list ten pixels down, so it must run in a coroutine.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollDownByTen(fileLazyColumnState: LazyListState) {
    fileLazyColumnState.scrollBy(10f)

}
