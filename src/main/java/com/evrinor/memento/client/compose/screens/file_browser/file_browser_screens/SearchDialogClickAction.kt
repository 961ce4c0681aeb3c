/*
 * Callback that sets the shared search-dialog flag to true each time it is invoked and never sets
 * it back to false.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.runtime.MutableState

internal class SearchDialogClickAction(private val showSearchDialogMutableState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        println("CLICKETE")
        showSearchDialogMutableState.value = true
    }
}
