/*
 * Feeds drag deltas into a lazy list by launching one scroll coroutine per call, so callers never
 * suspend.
 */
package com.evrinor.memento.client.compose.screens.welcome

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollDeltaHandler(
    private val coroutineScope: CoroutineScope,
    private val scrollState: LazyListState
) : Function1<Float, Unit> {
    override fun invoke(delta: Float) {
        coroutineScope.launch {
            // Negated: a delta of 10f scrolls by -10 pixels.
            scrollState.scrollBy(-delta)
        }
    }
}
