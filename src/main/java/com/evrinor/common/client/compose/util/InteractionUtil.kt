package com.evrinor.common.client.compose.util

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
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
 * Global maps keyed by handlerId, shared by every interactionHandler. Two elements with the same
 * id overwrite each other's entries.
 */
val interactionHandlerPositionMap: MutableMap<String, EventPosition> = mutableMapOf<String, EventPosition>()
val interactionModifiersMap: MutableMap<String, InteractionModifiers> = mutableMapOf<String, InteractionModifiers>()
/**
 * One drag record shared by all handlers; only the handler named in dragTracker updates it.
 */
val currentDragInformation: MutableDragInformation = MutableDragInformation(DragEventType.INACTIVE, MutableEventPosition())
val zeroOffset = Offset(0f, 0f)

fun Modifier.interactionHandler(
    handlerId: String,
    onPress: ((position: EventPosition, modifiers: InteractionModifiers) -> Unit)? = null,
    onRelease: ((position: EventPosition, modifiers: InteractionModifiers) -> Unit)? = null,
    onLongClick: ((position: EventPosition, modifiers: InteractionModifiers) -> Unit)? = null,
    onDoubleClick: ((position: EventPosition, modifiers: InteractionModifiers) -> Unit)? = null,
    onDrag: ((dragInformation: MutableDragInformation, modifiers: InteractionModifiers, dragEnd: Offset, dragEndCallback: () -> Unit) -> Unit)? = null,
    disableDrag: Boolean = false
): Modifier {


    // Resets modifier flags to their defaults on every call with this id, until the next press or
    // release event records real values.
    interactionModifiersMap[handlerId] = InteractionModifiers()

    // Fails with "Not positioned yet." if onGloballyPositioned has not yet stored a position for
    // this id.
    fun elementPosition(): EventPosition {
        val position = interactionHandlerPositionMap[handlerId] ?: throw RuntimeException("Not positioned yet.")
        return position
    }

    fun interactionModifiers(): InteractionModifiers {
        return interactionModifiersMap[handlerId]!!
    }

    /**
     * Get the position of a click offset within the window
     */
    @OptIn(ExperimentalComposeUiApi::class)
    fun position(clickOffset: Offset): EventPosition {
        return elementPosition().plus(clickOffset)
    }

    // The drag position starts in window coordinates: the element's window position plus the touch
    // offset inside it.
    fun dragPositionStart(offset: Offset) {
        currentDragInformation.mutablePositionInWindow = elementPosition().toMutableEventPosition().plus(offset)
    }


    // Advances the shared window position by one drag delta, so it always equals the start
    // position plus every delta seen since.
    fun dragPositionUpdate(offset: Offset) {
        currentDragInformation.mutablePositionInWindow = currentDragInformation.mutablePositionInWindow.plus(offset)
    }


    var modifier = this
        .composed {
            // Keyed on handlerId, so when the element leaves composition or the id changes, its
            // entries are removed from both global maps and stale positions are not reused.
            DisposableEffect(handlerId, remember<DisposableEffectScope.() -> DisposableEffectResult>(handlerId) {
                {
                    onDispose {
                        interactionHandlerPositionMap.remove(handlerId)
                        interactionModifiersMap.remove(handlerId)
                    }
                }
            })
            this
        }
        .onGloballyPositioned { coordinates ->
            interactionHandlerPositionMap[handlerId] = coordinates.positionInWindow().let { EventPosition(it.x, it.y, 0f, 0f) }
        }

    //Covers double and long click as well
    if (onPress != null || onDoubleClick != null || onLongClick != null) {
        // The key suffix "0" keeps this tap detector's key distinct from the drag detector's key
        // ("1") for the same id.
        modifier = modifier.pointerInput(handlerId + "0") {
            detectTapGestures(
                onDoubleTap = if (onDoubleClick != null) ({ offset ->
                    val clickGlobalPosition: EventPosition = position(offset)
                    val currentModifiers = interactionModifiersMap[handlerId]!!
                    onDoubleClick.invoke(clickGlobalPosition, currentModifiers)
                }) else null,
                onLongPress = if (onLongClick != null) ({ offset ->
                    val clickGlobalPosition: EventPosition = position(offset)
                    val currentModifiers = interactionModifiersMap[handlerId]!!
                    onLongClick.invoke(clickGlobalPosition, currentModifiers)
                }) else null,
                onTap = if (onPress != null) ({}) else null
            )
        }
    }

    if (onDrag != null && !disableDrag) {
        modifier = modifier.pointerInput(handlerId + "1") {
            detectDragGestures(
                onDragStart = { offset ->
                    dragTracker.handlerThatInvokedDragStart = handlerId
                    dragTracker.handlerOnDragStartPosition = elementPosition()

                    currentDragInformation.dragEventType = DragEventType.START
                    dragPositionStart(offset)

                    onDrag.invoke(
                        currentDragInformation,
                        interactionModifiers(),
                        offset,
                        {
                            // Passed to the caller as dragEndCallback. It returns the shared state
                            // to INACTIVE and releases ownership so another handler can start a
                            // drag.
                            currentDragInformation.dragEventType = DragEventType.INACTIVE
                            dragTracker.handlerThatInvokedDragStart = null
                        })
                },
                onDragEnd = {
                    if (currentDragInformation.totalDragAmount.length() == 0f && dragTracker.handlerThatInvokedDragStart == handlerId) {
                        if (onPress != null) {
                            val clickGlobalPosition: EventPosition = position(zeroOffset)
                            val currentModifiers = interactionModifiersMap[handlerId]!!
                            onPress.invoke(clickGlobalPosition, currentModifiers)
                        } else {
                            throw RuntimeException("Not positioned yet.")
                        }
                    } else {
                        if (dragTracker.handlerThatInvokedDragStart == handlerId) {
                            currentDragInformation.dragEventType = DragEventType.END
                            onDrag.invoke(
                                currentDragInformation,
                                interactionModifiers(),
                                zeroOffset,
                                {
                                    currentDragInformation.dragEventType = DragEventType.INACTIVE
                                    dragTracker.handlerThatInvokedDragStart = null
                                })
                        }
                    }
                },
                onDragCancel = {
                    if (dragTracker.handlerThatInvokedDragStart == handlerId) {
                        // A cancelled drag reports CANCEL with a zero offset, and only to the
                        // handler that owns it.
                        currentDragInformation.dragEventType = DragEventType.CANCEL
                        onDrag.invoke(
                            currentDragInformation,
                            interactionModifiers(),
                            Offset.Zero,
                            {
                                currentDragInformation.dragEventType = DragEventType.INACTIVE
                                dragTracker.handlerThatInvokedDragStart = null
                            })
                    }
                },
                onDrag = { change, dragAmount ->
                    //Called on each drag
                    if (dragTracker.handlerThatInvokedDragStart == handlerId) {
                        currentDragInformation.dragEventType = DragEventType.DRAG

                        dragPositionUpdate(dragAmount)
                        // totalDragAmount accumulates every delta so that onDragEnd can tell a
                        // real drag from a press; for example, deltas (3,0) and (-3,0) sum to zero
                        // and count as a press.
                        currentDragInformation.totalDragAmount += dragAmount
                        onDrag.invoke(
                            currentDragInformation,
                            interactionModifiers(),
                            change.position,
                            {
                                currentDragInformation.dragEventType = DragEventType.INACTIVE
                                dragTracker.handlerThatInvokedDragStart = null
                            })
                    }
                }
            )

        }
    }

    // Modifier flags are captured on every press, before onPress runs, so that tap, long-click and
    // drag callbacks read the latest button and key state from interactionModifiersMap.
    modifier = modifier.commonOnPointerEvent(PointerEventType.Press) { pointerEvent ->
        //This is the start of the down event logic.
        val isRightClick = pointerEvent.buttons.isSecondaryPressed
        // Only Ctrl is checked here, even though the name also mentions Meta.
        val isMetaOrControlPressed = pointerEvent.keyboardModifiers.isCtrlPressed
        val isShiftPressed = pointerEvent.keyboardModifiers.isShiftPressed
        interactionModifiersMap[handlerId] = InteractionModifiers(isRightClick, isMetaOrControlPressed, isShiftPressed)

        if (onPress != null) {
            val clickOffset = pointerEvent.changes.first().position
            if (interactionHandlerPositionMap[handlerId] != null) {
                val clickGlobalPosition: EventPosition = position(clickOffset)
                val currentModifiers = interactionModifiersMap[handlerId]!!
                onPress.invoke(clickGlobalPosition, currentModifiers)
            } else {
                throw RuntimeException("Not positioned yet.")
            }
        }
    }

    // Release refreshes the modifier flags the same way, so the flags reflect the button state at
    // release time.
    modifier = modifier.commonOnPointerEvent(PointerEventType.Release) { pointerEvent ->
        //This is the start of the up event logic.
        val isRightClick = pointerEvent.buttons.isSecondaryPressed
        val isMetaOrControlPressed = pointerEvent.keyboardModifiers.isCtrlPressed
        val isShiftPressed = pointerEvent.keyboardModifiers.isShiftPressed
        interactionModifiersMap[handlerId] = InteractionModifiers(isRightClick, isMetaOrControlPressed, isShiftPressed)

        if (onRelease != null) {
            val clickOffset = pointerEvent.changes.first().position
            if (interactionHandlerPositionMap[handlerId] != null) {
                val clickGlobalPosition: EventPosition = position(clickOffset)
                val currentModifiers = interactionModifiersMap[handlerId]!!
                onRelease.invoke(clickGlobalPosition, currentModifiers)
            } else {
                throw RuntimeException("Not positioned yet.")
            }
        }
    }
    return modifier
}

val dragTracker: DragTracker = DragTracker()
