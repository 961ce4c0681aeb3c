package com.evrinor.memento.client.compose.screens.settings.subscreens

import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.GetUsersDevices
import kotlinx.coroutines.delay

// Requests the user's device list again every 30 seconds until cancelled
private suspend fun refreshDevices(processAction: (Action) -> Unit) {
    // Loops forever; only cancellation of the calling coroutine, observed at delay, ends it.
    while (true) {
        println("Refreshing devices")
        processAction(GetUsersDevices)
        delay(30000L)
    }
}
