/*
 * Turns a raw tap offset into a double-click callback that carries the position and modifiers
 * looked up for this handler's id.
 */
package com.evrinor.common.client.compose.util

import androidx.compose.ui.geometry.Offset

internal class DoubleClickOffsetHandler(private val onDoubleClick: (EventPosition, InteractionModifiers) -> Unit, private val handlerId: String): (Offset) -> Unit {
    override fun invoke(clickOffset: Offset) {
        onDoubleClick(
            interactionHandlerPosition(handlerId, clickOffset),
            interactionHandlerInteractionModifiers(handlerId)
        )
    }
}
