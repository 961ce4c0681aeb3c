/*
 * Supplies the starting action-problem state: each call wraps a fresh ActionProblemState, built
 * from its no-argument constructor, in Compose snapshot state.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders.ActionProblemState

/**
 * Supplies a fresh ActionProblemState holder each time it is invoked; callers must keep the result
 * to share it.
 */
internal object DefaultActionProblemState : Function0<MutableState<ActionProblemState>> {
  /**
   * Compose readers of the returned holder recompose when its value is replaced.
   */
  override fun invoke(): MutableState<ActionProblemState> =     mutableStateOf(ActionProblemState())
}
