package com.evrinor.common.client.compose.util

import androidx.compose.ui.geometry.Offset

data class MutableEventPosition(
    var positionInWindowX: Float = 0f,
    var positionInWindowY: Float= 0f,
    var relativePositionX: Float= 0f,
    var relativePositionY: Float= 0f,
) {

    fun globalPositionToOffset() : Offset {
        return Offset(x = positionInWindowX, y = positionInWindowY)
    }

    fun relativePositionToOffset(): Offset {
        return Offset(x = relativePositionX, y = relativePositionY)
    }


    /**
     * Offset components are added whole, fractions included, so deltas below one pixel still add
     * up. Window and relative positions shift equally; a new instance is returned.
     */
    operator fun plus(clickOffset: Offset): MutableEventPosition {
        return MutableEventPosition(
            positionInWindowX = this.positionInWindowX + clickOffset.x,
            positionInWindowY = this.positionInWindowY + clickOffset.y,
            relativePositionX = this.relativePositionX + clickOffset.x,
            relativePositionY = this.relativePositionY + clickOffset.y,
            )
    }

    /**
     * Copies the current four values into an EventPosition, so later changes here do not reach it.
     */
    fun toImmutableEventPosition() : EventPosition {
        return EventPosition(
            positionInWindowX = positionInWindowX,
            positionInWindowY = positionInWindowY,
            relativePositionX = relativePositionX,
            relativePositionY = relativePositionY
        )
    }
}
