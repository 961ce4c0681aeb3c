package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.foundation.ScrollState

/**
 * Drag handler for a ScrollState; each drag delta is applied inverted, so a delta of 10 scrolls by
 * -10.
 */
internal class DispatchScrollDelta(
    val scrollState: ScrollState,
) : (Float) -> Unit {
    // Scroll in the opposite direction of the drag delta
    override fun invoke(delta: Float) {
        scrollState.dispatchRawDelta(-1 * delta)
    }

}
