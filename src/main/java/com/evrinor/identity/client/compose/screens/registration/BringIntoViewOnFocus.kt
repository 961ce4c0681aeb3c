/*
 * Scrolls the focused element into view when focus changes. Each time focus is gained, a coroutine
 * is launched in the given scope that waits 300 ms and then calls bringIntoView. Losing focus does
 * nothing.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class BringIntoViewOnFocus(
    val scope: CoroutineScope,
    val bringIntoViewRequester: BringIntoViewRequester,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        if (focusState.isFocused) {
            scope.launch {
                delay(300)
                bringIntoViewRequester.bringIntoView()
            }
        }
    }

}
