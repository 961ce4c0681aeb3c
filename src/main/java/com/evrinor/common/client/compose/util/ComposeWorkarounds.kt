/*
 * Registers a bring-into-view requester on the modifier and, on every focus event where the
 * element is focused, launches a coroutine in the caller's scope that waits 300 ms before asking
 * to scroll the element into view.
 */
package com.evrinor.common.client.compose.util

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ComposeWorkarounds {
    /**
     * Brings the element into view shortly after it gains focus.
     */
    inline fun Modifier.imeOverlapViewFix(
        bringIntoViewRequester: BringIntoViewRequester,
        scope: CoroutineScope
    ): Modifier {
        return bringIntoViewRequester(bringIntoViewRequester)
            .onFocusEvent { currentState ->
                if (currentState.isFocused) {
                    // Each focused event starts its own coroutine, so rapid refocusing can leave
                    // several pending requests.
                    scope.launch {
                        delay(300)

                        bringIntoViewRequester.bringIntoView()
                    }

                }
            }

    }
}
