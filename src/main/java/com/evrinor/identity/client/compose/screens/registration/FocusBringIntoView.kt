/*
 * Focus-change callback. When the field gains focus, it launches a coroutine in the given scope
 * that waits 300 ms and then asks the BringIntoViewRequester to bring the field into view.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class FocusBringIntoView(
    private val scope: CoroutineScope,
    private val bringIntoViewRequester: BringIntoViewRequester
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        // Losing focus launches nothing.
        if (focusState.isFocused) {
            scope.launch {
                delay(300)
                bringIntoViewRequester.bringIntoView()
            }
        }
    }
}
