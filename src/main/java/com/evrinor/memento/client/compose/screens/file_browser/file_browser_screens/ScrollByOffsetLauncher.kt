/*
 * Turns an offset into a scroll of the lazy list, launching a coroutine in the given scope on each
 * call so callers need not suspend.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollByOffsetLauncher(
    private val coroutineScope: CoroutineScope,
    private val scrollState: LazyListState,
) : Lambda<Unit>(1), Function1<Float, Unit> {

    /**
     * Returns at once, and the scroll happens later in the launched coroutine, which stops if the
     * scope is cancelled.
     */
    override fun invoke(offset: Float) {
        coroutineScope.launch {
            scrollState.scrollBy(offset)
        }
    }
}
