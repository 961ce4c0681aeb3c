/*
 * Sets the shared visibility state to true 100 ms after invoke. The delay runs in a coroutine
 * launched on the given scope, so invoke returns without waiting.
 */
package com.evrinor.common.client.compose.overlay.notifications

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Makes the notification visible shortly after it enters the composition.
internal class ShowAfterDelayEffect(private val itemVisibility: MutableState<Boolean>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch {
            // If the scope is cancelled within these 100 ms, the visibility state is left
            // unchanged.
            delay(100)
            itemVisibility.value = true
        }
    }
}
