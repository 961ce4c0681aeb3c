/*
 * Sends a rename request for the pending device through processAction, then clears the pending
 * device from the settings state.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.runtime.MutableState
import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.RenameDevice
import com.evrinor.memento.client.compose.screens.settings.MementoSettingsScreenState

class RenameDeviceSubmit(val processAction: (Action) -> Unit, private val settingsScreenState: MutableState<MementoSettingsScreenState>) : (String) -> Unit {
    override fun invoke(newName: String) {
        processAction(RenameDevice(settingsScreenState.value.deviceToRename!!.deviceId, newName))
        // This must run after the action is built, because building it reads deviceToRename's id,
        // and in the other order the !! would throw.
        settingsScreenState.value = settingsScreenState.value.copy(deviceToRename = null)
    }
}
