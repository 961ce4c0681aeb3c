/*
 * Turns a horizontal pixel delta into two things: a content scroll and a new scrollbar thumb
 * position. The content scrolls by the delta times factor in a launched coroutine. The thumb
 * offset moves by the raw delta straight away, clamped to the column width minus the thumb width.
 * The accessors below are the only shown reads and writes of the offset and width states shared
 * with HorizontalScrollbarOffset and ScrollbarDraw.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HorizontalScrollDelta(
    private val factor: Float,
    private val coroutineScope: CoroutineScope,
    private val storageColumnWidthPx: Float,
    private val horizontalScrollState: ScrollState,
    private val horizontalScrollbarOffset: MutableState<Float>,
    private val scrollBarWidth: MutableState<Float>
) : Function1<Float, Unit> {
    override fun invoke(deltaPx: Float) {
        // Example: a factor of 2.5 and a delta of 10px scroll the content by 25px.
        val amountToScrollPx = deltaPx * factor
        // scrollBy suspends, so it runs in the coroutine scope; the offset update below does not
        // wait for it.
        coroutineScope.launch {
            horizontalScrollState.scrollBy(amountToScrollPx)
        }
        // Example: with a 400px column, a 100px thumb and a 290px offset, a 20px delta gives 310,
        // which is clamped to 300.
        setHorizontalScrollbarOffset(
            horizontalScrollbarOffset,
            (getHorizontalScrollbarOffset(horizontalScrollbarOffset) + deltaPx).coerceIn(
                0f,
                storageColumnWidthPx - getScrollBarWidth(scrollBarWidth)
            )
        )
    }
}

// Read and write accessors for the scrollbar states shared by HorizontalScrollDelta,
// HorizontalScrollbarOffset and ScrollbarDraw.

internal fun getHorizontalScrollbarOffset(state: MutableState<Float>): Float = state.value

internal fun setHorizontalScrollbarOffset(state: MutableState<Float>, offset: Float) {
    state.value = offset
}

internal fun getScrollBarWidth(state: MutableState<Float>): Float = state.value

internal fun setScrollBarWidth(state: MutableState<Float>, width: Float) {
    state.value = width
}
