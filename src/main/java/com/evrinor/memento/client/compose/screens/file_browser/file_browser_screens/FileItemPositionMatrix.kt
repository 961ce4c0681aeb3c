/*
 * Records the on-screen rectangle of each file item, keyed by column and then list index, plus one
 * empty-space rectangle per column, and turns drag pointer positions into hover flags. Each key
 * must first be registered through a set method, because the getters force non-null and throw for
 * unknown keys. reportDragPosition stores the latest offset in observable state and recomputes
 * every hover flag. Each key's hover MutableState is created once and survives later rectangle
 * updates.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

class FileItemPositionMatrix {
    /**
     * The outer key is the column index; the inner map holds that column's items by list index.
     */
    val matrix = mutableMapOf<Int, MutableMap<Int, FileItemPositionTracker>>()
    val emptySpaceMap = mutableMapOf<Int, FileItemPositionTracker>()

    val currentDragPosition: MutableState<Offset?> = mutableStateOf(null)

    fun getDragPositionMutableState(): MutableState<Offset?> = currentDragPosition

    fun fileItemPositionExists(fileColumnIndex: Int, fileListIndex: Int): Boolean {
        return (matrix[fileColumnIndex]?.get(fileListIndex) != null)
    }

    fun emptySpacePositionExists(fileColumnIndex: Int): Boolean {
        return (emptySpaceMap[fileColumnIndex] != null)
    }

    fun setFileItemPosition(fileColumnIndex: Int, fileListIndex: Int, position: Rect) {
        if (matrix[fileColumnIndex] == null) {
            matrix[fileColumnIndex] = mutableMapOf()
        }
        if (matrix[fileColumnIndex]!![fileListIndex] != null) {
            // copy swaps only the rectangle, so the new tracker shares the old hover MutableState
            // and observers keep working after re-layout.
            matrix[fileColumnIndex]!![fileListIndex] = matrix[fileColumnIndex]!![fileListIndex]!!.copy(positionRectangle = position)
        } else {
            matrix[fileColumnIndex]!![fileListIndex] = FileItemPositionTracker(
                fileColumnIndex,
                fileListIndex,
                position,
                mutableStateOf(false)
            )
        }
    }

    fun removeFromMatrix(fileColumnIndex: Int, fileListIndex: Int) {
        // Removing from an unknown column still leaves an empty map for that column.
        if (matrix[fileColumnIndex] == null) {
            matrix[fileColumnIndex] = mutableMapOf()
        }
        if (matrix[fileColumnIndex]!![fileListIndex] != null) {
            matrix[fileColumnIndex]!!.remove(fileListIndex)
        }
    }

    fun setEmptySpacePosition(fileColumnIndex: Int, position: Rect) {
        if (emptySpaceMap[fileColumnIndex] != null) {
            emptySpaceMap[fileColumnIndex] = emptySpaceMap[fileColumnIndex]!!.copy(positionRectangle = position)
        } else {
            emptySpaceMap[fileColumnIndex] = FileItemPositionTracker(
                column = fileColumnIndex,
                listIndex = -1,
                positionRectangle = position,
                mutableStateOf(false)
            )
        }
    }

    fun getEmptySpaceAt(
        fileColumnIndex: Int,
    ): FileItemPositionTracker {
        // Throws NullPointerException if no empty space was set for the column; check
        // emptySpacePositionExists first.
        return emptySpaceMap[fileColumnIndex]!!
    }


    private fun getItemAt(
        fileColumnIndex: Int,
        fileListIndex: Int,
    ): FileItemPositionTracker {
        // Throws when either key is missing; fileItemPositionExists guards this.
        return matrix[fileColumnIndex]!![fileListIndex]!!
    }

    fun getPosition(fileColumnIndex: Int, fileListIndex: Int): Rect {
        return getItemAt(fileColumnIndex, fileListIndex).positionRectangle
    }


    fun getHoveredOverState(fileColumnIndex: Int, fileListIndex: Int): MutableState<Boolean> {
        return getItemAt(fileColumnIndex, fileListIndex).pointerHoveringOver
    }

    fun getHoveredOverEmptySpaceState(fileColumnIndex: Int): MutableState<Boolean> {
        return getEmptySpaceAt(fileColumnIndex).pointerHoveringOver
    }

    // Marks every tracked item and empty space as hovered or not, depending on whether it contains the pointer
    fun reportDragPosition(position: Offset) {
        currentDragPosition.value = position
        matrix.forEach { columnEntry ->
            columnEntry.value.forEach { listEntry ->
                listEntry.value.pointerHoveringOver.value = listEntry.value.positionRectangle.contains(position)
            }
        }
        emptySpaceMap.forEach { emptySpaceEntry ->
            emptySpaceEntry.value.pointerHoveringOver.value = emptySpaceEntry.value.positionRectangle.contains(position)
        }
    }

    fun clearDragPosition() {
        // Hover flags keep their last computed values.
        currentDragPosition.value = null
    }
}

/**
 * Single top-level instance, so every caller shares the same maps and drag state.
 */
val fileItemPositionMatrix = FileItemPositionMatrix()
