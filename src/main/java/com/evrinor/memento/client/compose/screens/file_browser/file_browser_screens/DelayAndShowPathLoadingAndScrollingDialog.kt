/*
 * Waits 50 milliseconds, then sets the given flag to true so composables reading it can show the
 * dialog.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun delayAndShowPathLoadingAndScrollingDialog(showPathLoadingAndScrollingDialog: MutableState<Boolean>) {
    delay(50L)
    showPathLoadingAndScrollingDialog.value = true
}
