/*
 * Turns pointer input on a Compose element into press, release, long-click, double-click and drag
 * callbacks. Each callback reports a window position together with right-click, Ctrl and Shift
 * flags. Per-handler state lives in top-level maps keyed by handler id. One map holds the
 * element's window position, written by onGloballyPositioned; the other holds the latest modifier
 * flags, written on every press and release. Positions are built by adding the pointer's local
 * offset to the stored element position, so a callback that fires before the first layout pass
 * throws. Drags go through start and update helpers that adjust one shared drag record.
 */
package com.evrinor.common.client.compose.util

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isCtrlPressed
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.isShiftPressed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow

/**
 * Window position of each handler's element, keyed by handler id; an id has an entry only after
 * its element has been laid out.
 */
val interactionHandlerPositionMap: MutableMap<String, EventPosition> = mutableMapOf<String, EventPosition>()
val interactionModifiersMap: MutableMap<String, InteractionModifiers> = mutableMapOf<String, InteractionModifiers>()
/**
 * One drag record shared by all handlers; each drag gesture updates it in place.
 */
val currentDragInformation: MutableDragInformation = MutableDragInformation(DragEventType.INACTIVE, MutableEventPosition())
val zeroOffset = Offset(0f, 0f)
/**
 * Holds the right-click flag captured at press, so the matching release can report the button
 * state from the press rather than from the release.
 */
private val rightClickAtPressMap: MutableMap<String, Boolean> = mutableMapOf()

internal fun interactionHandlerElementPosition(handlerId: String): EventPosition {
    // Throws if the element has not yet received its first onGloballyPositioned callback.
    val position = interactionHandlerPositionMap[handlerId] ?: throw RuntimeException("Not positioned yet.")
    return position
}

internal fun interactionHandlerInteractionModifiers(handlerId: String): InteractionModifiers {
    // The !! throws if interactionHandler has not yet run for this id.
    return interactionModifiersMap[handlerId]!!
}

/**
 * Get the position of a click offset within the window
 */
internal fun interactionHandlerPosition(handlerId: String, clickOffset: Offset): EventPosition {
    return interactionHandlerElementPosition(handlerId).plus(clickOffset)
}

internal fun interactionHandlerDragPositionStart(handlerId: String, offset: Offset) {
    // Seeds the shared drag position with the element's window position plus the drag's starting
    // offset; throws like the lookup if the element is not yet positioned.
    currentDragInformation.mutablePositionInWindow = interactionHandlerElementPosition(handlerId).toMutableEventPosition().plus(offset)
}


internal fun interactionHandlerDragPositionUpdate(offset: Offset) {
    // Adds each drag delta onto the shared position, so a start call must come first, or the delta
    // builds on whatever the previous drag left there.
    currentDragInformation.mutablePositionInWindow = currentDragInformation.mutablePositionInWindow.plus(offset)
}

fun Modifier.interactionHandler(
    handlerId: String,
    onPress: ((position: EventPosition, modifiers: InteractionModifiers) -> Unit)? = null,
    onRelease: ((position: EventPosition, modifiers: InteractionModifiers) -> Unit)? = null,
    onLongClick: ((position: EventPosition, modifiers: InteractionModifiers) -> Unit)? = null,
    onDoubleClick: ((position: EventPosition, modifiers: InteractionModifiers) -> Unit)? = null,
    onDrag: ((dragInformation: MutableDragInformation, modifiers: InteractionModifiers, dragEnd: Offset, dragEndCallback: () -> Unit) -> Unit)? = null,
    disableDrag: Boolean = false
): Modifier {


    // Resets this handler's flags to defaults each time the modifier chain is built, including on
    // recomposition.
    interactionModifiersMap[handlerId] = InteractionModifiers()

    var modifier = this
        .composed {
            // Keyed by handler id, so the effect is disposed and recreated when the id changes.
            DisposableEffect(handlerId, remember(handlerId) { HandlerRemovalOnDispose(handlerId) })
            this
        }
        .onGloballyPositioned { coordinates ->
            interactionHandlerPositionMap[handlerId] = coordinates.positionInWindow().let { EventPosition(it.x, it.y, 0f, 0f) }
        }

    //Covers double and long click as well
    if (onPress != null || onDoubleClick != null || onLongClick != null) {
        // The suffixes "0" and "1" keep the tap and drag detectors as separate pointer input
        // blocks. Each block restarts only when the handler id changes, so new callbacks passed
        // with the same id are not picked up.
        modifier = modifier.pointerInput(handlerId + "0") {
            // The tap callback is empty; onPress is called from the Press listener further down,
            // not from here.
            detectTapGestures(
                onDoubleTap = onDoubleClick?.let { DoubleClickOffsetHandler(it, handlerId) },
                onLongPress = onLongClick?.let { LongClickOffsetHandler(it, handlerId) },
                onTap = if (onPress != null) ({}) else null
            )
        }
    }

    // disableDrag skips drag detection even when onDrag is supplied.
    if (onDrag != null && !disableDrag) {
        modifier = modifier.pointerInput(handlerId + "1") {
            detectDragGestures(
                onDragStart = DragStartHandler(onDrag, handlerId),
                onDragEnd = DragStopHandler(onDrag, onPress, handlerId),
                onDragCancel = DragCancelHandler(onDrag, handlerId),
                onDrag = DragUpdateHandler(onDrag, handlerId)
            )

        }
    }

    // Records the button and key flags for this id on every press, whether or not onPress is set,
    // so the drag and tap handlers can read them.
    modifier = modifier.commonOnPointerEvent(PointerEventType.Press) { pointerEvent ->
        //This is the start of the down event logic.
        val isRightClick = pointerEvent.buttons.isSecondaryPressed
        rightClickAtPressMap[handlerId] = isRightClick
        val isMetaOrControlPressed = pointerEvent.keyboardModifiers.isCtrlPressed
        val isShiftPressed = pointerEvent.keyboardModifiers.isShiftPressed
        interactionModifiersMap[handlerId] = InteractionModifiers(isRightClick, isMetaOrControlPressed, isShiftPressed)

        if (onPress != null) {
            // Only the first pointer change is used; any other pointers in the event are ignored.
            val clickOffset = pointerEvent.changes.first().position
            if (interactionHandlerPositionMap[handlerId] != null) {
                val clickGlobalPosition: EventPosition = interactionHandlerPosition(handlerId, clickOffset)
                val currentModifiers = interactionModifiersMap[handlerId]!!
                onPress.invoke(clickGlobalPosition, currentModifiers)
            } else {
                // A press that arrives before the element has a stored position throws instead of
                // reporting a position.
                throw RuntimeException("Not positioned yet.")
            }
        }
    }

    // Release refreshes the modifier flags the same way; the key flags reflect the state at
    // release time, while the right-click flag is carried over from the matching press.
    modifier = modifier.commonOnPointerEvent(PointerEventType.Release) { pointerEvent ->
        //This is the start of the up event logic.
        val isRightClick = rightClickAtPressMap.remove(handlerId) ?: pointerEvent.buttons.isSecondaryPressed
        val isMetaOrControlPressed = pointerEvent.keyboardModifiers.isCtrlPressed
        val isShiftPressed = pointerEvent.keyboardModifiers.isShiftPressed
        interactionModifiersMap[handlerId] = InteractionModifiers(isRightClick, isMetaOrControlPressed, isShiftPressed)

        if (onRelease != null) {
            val clickOffset = pointerEvent.changes.first().position
            if (interactionHandlerPositionMap[handlerId] != null) {
                val clickGlobalPosition: EventPosition = interactionHandlerPosition(handlerId, clickOffset)
                val currentModifiers = interactionModifiersMap[handlerId]!!
                onRelease.invoke(clickGlobalPosition, currentModifiers)
            } else {
                throw RuntimeException("Not positioned yet.")
            }
        }
    }
    // The returned chain applies, in order, the disposal effect, position tracking, tap detection,
    // drag detection, then the press and release listeners.
    return modifier
}

/**
 * Single top-level instance shared across the program, created when this file's top-level
 * properties are initialized.
 */
val dragTracker: DragTracker = DragTracker()
