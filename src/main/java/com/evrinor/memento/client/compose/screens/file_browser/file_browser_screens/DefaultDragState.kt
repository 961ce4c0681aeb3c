/*
 * Factory for the drag state holder, wrapping a DragState built from its defaults in observable
 * Compose state.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders.DragState

/**
 * Each invocation creates a separate DragState holder, so shared drag state needs one stored
 * instance.
 */
internal object DefaultDragState : Function0<MutableState<DragState>> {
  /**
   * As a Function0, the object can be passed wherever a no-argument state factory is expected.
   */
  override fun invoke(): MutableState<DragState> =     mutableStateOf(DragState())
}
