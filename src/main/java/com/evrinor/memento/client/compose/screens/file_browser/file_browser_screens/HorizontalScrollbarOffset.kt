/*
 * Turns the shared thumb offset state into an IntOffset and reads it again on each call, so the
 * thumb follows updates.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

import kotlin.math.roundToInt

internal class HorizontalScrollbarOffset(
    private val horizontalScrollbarOffset: MutableState<Float>
) : Function1<Density, IntOffset> {
    override fun invoke(density: Density): IntOffset {
        // The offset is already in pixels, so density is unused; x is rounded and y stays 0.
        return IntOffset(x = getHorizontalScrollbarOffset(horizontalScrollbarOffset).roundToInt(), y = 0)
    }
}
