/*
 * Scroll handler that forwards each drag delta straight to the ScrollState.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.foundation.ScrollState

internal class SyncScreenLargeScrollByDelta(
    private val scrollState: ScrollState
) : (Float) -> Unit {
    override fun invoke(delta: Float) {
        // The delta is negated, so a positive delta of 10 scrolls back by 10.
        scrollState.dispatchRawDelta(-delta)
    }
}
