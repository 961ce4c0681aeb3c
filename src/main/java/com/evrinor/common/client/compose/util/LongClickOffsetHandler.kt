/*
 * Turns a raw press offset into a long-click callback that carries the position and modifiers
 * looked up for this handler's id.
 */
package com.evrinor.common.client.compose.util

import androidx.compose.ui.geometry.Offset

internal class LongClickOffsetHandler(private val onLongClick: (EventPosition, InteractionModifiers) -> Unit, private val handlerId: String): (Offset) -> Unit {
    override fun invoke(clickOffset: Offset) {
        onLongClick(
            interactionHandlerPosition(handlerId, clickOffset),
            interactionHandlerInteractionModifiers(handlerId)
        )
    }
}
