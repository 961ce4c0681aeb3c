package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.foundation.ScrollState

/**
 * Each call scrolls termsScrollState at once, with no animation.
 */
class TosPPCardScrollHandler(private val termsScrollState: ScrollState) : (Float) -> Unit {
    override fun invoke(delta: Float) {
        // The delta is inverted before it is passed to the scroll state
        termsScrollState.dispatchRawDelta(-1 * delta)
    }

}
