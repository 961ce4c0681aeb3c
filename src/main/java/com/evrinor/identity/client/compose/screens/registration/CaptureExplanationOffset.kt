/*
 * Stores a layout's position in the window into shared Offset state each time it is called with
 * new coordinates, so other code can read where that element sits.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow

private class CaptureExplanationOffset(
    private val explanationOffsetDelegate: MutableState<Offset>,
) : (LayoutCoordinates) -> Unit {
    override operator fun invoke(it: LayoutCoordinates) {
        val offset = it.positionInWindow()
        explanationOffsetDelegate.value = offset
    }
}
