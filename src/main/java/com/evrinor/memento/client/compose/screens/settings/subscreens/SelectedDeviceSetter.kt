package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.runtime.MutableState
import com.evrinor.common.model.crypto.Device
import com.evrinor.memento.client.compose.screens.settings.MementoSettingsScreenState

/**
 * Usable wherever a (Device?) -> Unit callback is expected; sets the device whose rename dialog is
 * shown, null closes it.
 */
class SelectedDeviceSetter(
    private val settingsScreenState: MutableState<MementoSettingsScreenState>
) : (Device?) -> Unit {
    override fun invoke(device: Device?) {
        settingsScreenState.value =
            settingsScreenState.value.copy(deviceToRename = device)
    }
}
