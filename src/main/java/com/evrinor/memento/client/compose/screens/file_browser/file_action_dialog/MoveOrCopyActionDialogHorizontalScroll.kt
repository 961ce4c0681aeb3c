/*
 * Scrolls the horizontal state by the negated delta, so a delta of 10 lowers the scroll position
 * by 10.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy

suspend fun moveOrCopyActionDialogHorizontalScroll(horizontalScrollState: ScrollState, delta: Float) {
    horizontalScrollState.scrollBy(-delta)
}
