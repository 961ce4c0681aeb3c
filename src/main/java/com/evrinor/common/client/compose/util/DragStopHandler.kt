/*
 * Ends a drag by first reporting the stop with a zero offset. It then measures the time since the
 * press instant that DragStartHandler recorded, to decide whether to also report a press.
 */
package com.evrinor.common.client.compose.util

import androidx.compose.ui.geometry.Offset
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.datetime.Clock

internal class DragStopHandler(private val onDrag: (MutableDragInformation, InteractionModifiers, Offset, () -> Unit) -> Unit,
                               private val onPress: ((EventPosition, InteractionModifiers) -> Unit)?,
                               private val handlerId: String): () -> Unit {
    override fun invoke() {
        currentDragInformation.eventType = DragEventType.STOPPED
        onDrag(currentDragInformation, interactionHandlerInteractionModifiers(handlerId), zeroOffset, {})
        val now = Clock.System.now()
        // For example, starting at 0 ms and stopping at 60 ms also reports a press at the start
        // position, while stopping at 150 ms reports only the drag stop; a null onPress skips the
        // press.
        val sinceDragStart = now - dragTracker.pressInstant
        // A drag released within 100 ms is reported as a press at its start position
        if (sinceDragStart < 100.toDuration(DurationUnit.MILLISECONDS)) {
            onPress?.invoke(
                dragTracker.initialPosition, interactionHandlerInteractionModifiers(handlerId)
            )
        }
    }
}
