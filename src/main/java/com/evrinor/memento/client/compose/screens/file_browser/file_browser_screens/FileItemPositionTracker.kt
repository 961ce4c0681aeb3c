/*
 * Pairs an entry's column, list index and bounding rectangle with an observable Compose hover
 * flag.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect

data class FileItemPositionTracker(
    val column: Int,
    val listIndex: Int,
    val positionRectangle: Rect,
    val pointerHoveringOver: MutableState<Boolean>,
)
