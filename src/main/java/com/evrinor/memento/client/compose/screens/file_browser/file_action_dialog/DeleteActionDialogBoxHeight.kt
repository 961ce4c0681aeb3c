/*
 * Layout callback that stores the measured height, in pixels, of the laid-out element into the
 * shared boxHeight state.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

internal class DeleteActionDialogBoxHeight(
    private val boxHeight: MutableState<Int>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        boxHeight.writeBoxHeight(it.size.height)
    }
}
