/*
 * Marks the shared drag state as cancelled and reports it once, with a zero offset and a consume
 * callback that does nothing.
 */
package com.evrinor.common.client.compose.util

import androidx.compose.ui.geometry.Offset

internal class DragCancelHandler(private val onDrag: (MutableDragInformation, InteractionModifiers, Offset, () -> Unit) -> Unit, private val handlerId: String): () -> Unit {
    override fun invoke() {
        currentDragInformation.eventType = DragEventType.CANCELLED
        onDrag(currentDragInformation, interactionHandlerInteractionModifiers(handlerId), zeroOffset, {})
    }
}
