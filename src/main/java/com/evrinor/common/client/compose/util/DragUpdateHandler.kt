/*
 * Forwards each drag movement: it marks the shared state as dragging, applies the delta to that
 * state, then passes the delta on to onDrag.
 */
package com.evrinor.common.client.compose.util

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

internal class DragUpdateHandler(private val onDrag: (MutableDragInformation, InteractionModifiers, Offset, () -> Unit) -> Unit, private val handlerId: String): (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        currentDragInformation.eventType = DragEventType.DRAGGING
        interactionHandlerDragPositionUpdate(dragAmount)
        // The trailing lambda lets the callback decide whether the pointer change is consumed; it
        // is consumed only if onDrag calls that lambda.
        onDrag(currentDragInformation, interactionHandlerInteractionModifiers(handlerId), dragAmount) {
            change.consume()
        }
    }
}
