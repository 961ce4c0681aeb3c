/*
 * Lists the drag states: start, dragging, stopped, cancelled and inactive.
 */
package com.evrinor.common.client.compose.util

enum class DragEventType {
    START,
    DRAGGING,
    STOPPED,
    CANCELLED,
    INACTIVE
}
