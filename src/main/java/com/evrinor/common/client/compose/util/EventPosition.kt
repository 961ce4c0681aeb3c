/*
 * Keeps one pointer position in two forms, window coordinates and coordinates relative to a
 * component, and can turn either pair into a Compose Offset. It can also make a mutable copy.
 */
package com.evrinor.common.client.compose.util

import androidx.compose.ui.geometry.Offset

data class EventPosition(
    val positionInWindowX: Float,
    val positionInWindowY: Float,
    val relativePositionX: Float,
    val relativePositionY: Float
) {
    /**
     * Adds each of the four fields to its matching field.
     */
    operator fun plus(other: EventPosition) : EventPosition = EventPosition(
        this.positionInWindowX + other.positionInWindowX,
        this.positionInWindowY + other.positionInWindowY,
        this.relativePositionX + other.relativePositionX,
        this.relativePositionY + other.relativePositionY,
    )
    /**
     * Each offset component is cut toward zero before it is added to both coordinate pairs. For
     * example, x 2.7 adds 2 and x -2.7 adds -2, so any fractional part is lost.
     */
    operator fun plus(clickOffset: Offset) : EventPosition = EventPosition(
        this.positionInWindowX + clickOffset.x.toInt(),
        this.positionInWindowY + clickOffset.y.toInt(),
        this.relativePositionX + clickOffset.x.toInt(),
        this.relativePositionY + clickOffset.y.toInt()
    )

    /**
     * The copy takes the fields in constructor order: window X, window Y, relative X, relative Y.
     */
    fun toMutableEventPosition() : MutableEventPosition {
        return MutableEventPosition(
            positionInWindowX,
            positionInWindowY,
            relativePositionX,
            relativePositionY,
        )
    }
    fun globalPositionToOffset() : Offset = Offset(positionInWindowX, positionInWindowY)
    fun relativePositionToOffset() : Offset = Offset(relativePositionX, relativePositionY)
}
