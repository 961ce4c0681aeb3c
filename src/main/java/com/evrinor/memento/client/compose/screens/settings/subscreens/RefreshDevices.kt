/*
 * Sends GetUsersDevices at once and then every 30 seconds, looping until the calling coroutine is
 * cancelled.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.GetUsersDevices
import kotlinx.coroutines.delay

suspend fun refreshDevices(
    processAction: (Action) -> Unit
) {
    while (true) {
        println("Refreshing devices")
        processAction(GetUsersDevices)
        // Cancellation takes effect here, since delay is the only suspension point in the loop.
        delay(30000)
    }
}
