/*
 * Scrolls the list by the negated delta, so a positive delta moves toward the start.
 */
package com.evrinor.memento.client.compose.screens.sync

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollLazyListBy(lazyListState: LazyListState, delta: Float) {
    lazyListState.scrollBy(-delta)
}
