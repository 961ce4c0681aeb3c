/*
 * Five seconds after it is invoked, this hides one notification and records that notification's id
 * in the shared shownIds set. The id is taken from idsToShow at the given index.
 */
package com.evrinor.common.client.compose.overlay.notifications

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Hides the notification after a while and marks its id as already shown.
internal class HideAfterDelayEffect(
    private val itemVisibility: MutableState<Boolean>,
    private val shownIds: MutableSet<Int>,
    private val idsToShow: List<Int>,
    private val index: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // launch returns at once, so invoke does not wait out the delay. If the scope is cancelled
        // within five seconds, neither the hide nor the record happens.
        scope.launch {
            delay(5000)
            itemVisibility.value = false
            // The index is looked up only after the delay, so an out-of-range index throws inside
            // the launched coroutine. An id that is already present leaves the set unchanged.
            shownIds.add(idsToShow[index])
        }
    }
}
