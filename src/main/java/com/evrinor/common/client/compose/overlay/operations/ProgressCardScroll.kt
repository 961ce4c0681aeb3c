package com.evrinor.common.client.compose.overlay.operations

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

// Dragging moves the list opposite to the drag delta.
internal fun progressCardScroll(progressCardLazyListState: LazyListState, delta: Float) {
    // A new main-thread scope is made on each call, so each drag delta scrolls in its own
    // coroutine.
    MainScope().launch {
        progressCardLazyListState.scrollBy(-delta)
    }
}
