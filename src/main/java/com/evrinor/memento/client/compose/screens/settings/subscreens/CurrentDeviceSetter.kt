package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.runtime.MutableState
import com.evrinor.common.model.crypto.Device
import com.evrinor.memento.client.compose.screens.settings.MementoSettingsScreenState

/**
 * Writes through a copy so the MutableState sees a new value and recomposes; null clears the
 * device to remove.
 */
class CurrentDeviceSetter(
    private val settingsScreenState: MutableState<MementoSettingsScreenState>
) : (Device?) -> Unit {
    override fun invoke(device: Device?) {
        settingsScreenState.value =
            settingsScreenState.value.copy(deviceToRemove = device)
    }
}
