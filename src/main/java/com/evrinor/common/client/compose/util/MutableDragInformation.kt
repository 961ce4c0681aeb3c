/*
 * Pairs a drag event type with its position; both fields can be reassigned in place.
 */
package com.evrinor.common.client.compose.util

data class MutableDragInformation(var eventType: DragEventType, var mutablePositionInWindow:
MutableEventPosition)
