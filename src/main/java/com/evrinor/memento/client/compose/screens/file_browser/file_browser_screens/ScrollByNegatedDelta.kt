/*
 * Scrolls a lazy list by the opposite of a stored delta, so a positive delta moves the content
 * back by that many pixels.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState

private class ScrollByNegatedDelta(
    private val scrollState: LazyListState,
    private val delta: Float
) {
    /**
     * Suspends until scrollBy completes, so it must run inside a coroutine.
     */
    suspend operator fun invoke() {
        scrollState.scrollBy(value = -delta)
    }
}
