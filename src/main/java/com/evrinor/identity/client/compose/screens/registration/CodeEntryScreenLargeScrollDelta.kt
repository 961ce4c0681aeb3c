/*
 * Passes each delta to scrollState with the sign flipped, so a delta of 10f scrolls by -10f.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.foundation.ScrollState

internal class CodeEntryScreenLargeScrollDelta(private val scrollState: ScrollState) : (Float) -> Unit {
    override fun invoke(delta: Float) {
        scrollState.dispatchRawDelta(-1f * delta)
    }
}
