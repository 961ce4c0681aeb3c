/*
 * Begins a drag by marking the shared drag state as started. It records the start position and
 * time in dragTracker, which DragStopHandler later reads for its short-press check. It then
 * reports the start with a zero offset.
 */
package com.evrinor.common.client.compose.util

import androidx.compose.ui.geometry.Offset
import kotlinx.datetime.Clock

internal class DragStartHandler(private val onDrag: (MutableDragInformation, InteractionModifiers, Offset, () -> Unit) -> Unit, private val handlerId: String): (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        currentDragInformation.eventType = DragEventType.START
        interactionHandlerDragPositionStart(handlerId, offset)
        dragTracker.initialPosition = currentDragInformation.mutablePositionInWindow.toImmutableEventPosition()
        dragTracker.pressInstant = Clock.System.now()
        onDrag(currentDragInformation, interactionHandlerInteractionModifiers(handlerId), zeroOffset, {})
    }
}
