/*
 * Jumps straight to the item after index, without animation, with the target capped at the given
 * size.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToNextStorage(scrollState: LazyListState, index: Int, availableStorageIdsize: Int) {
    scrollState.scrollToItem((index + 1).coerceAtMost(availableStorageIdsize))
}
