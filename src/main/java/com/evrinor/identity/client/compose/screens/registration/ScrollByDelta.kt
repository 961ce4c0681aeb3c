package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.foundation.ScrollState

/**
 * Drag handler that scrolls the content by the raw drag delta without animation.
 */
private class ScrollByDelta(
    private val scrollState: ScrollState,
) : (Float) -> Unit {
    // The delta is inverted so the content follows the drag direction.
    override operator fun invoke(it: Float) {
        scrollState.dispatchRawDelta(-1 * it)
    }
}
