/*
 * Clears the device marked for renaming from the shared settings state, and serves as the rename
 * dialog's cancel callback.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.runtime.MutableState
import com.evrinor.memento.client.compose.screens.settings.MementoSettingsScreenState

class ClearRenameDeviceState(private val settingsScreenState: MutableState<MementoSettingsScreenState>) : () -> Unit {
    override fun invoke() {
        // Assigning a new copied value to the MutableState, rather than mutating it, lets Compose
        // readers recompose.
        settingsScreenState.value = settingsScreenState.value.copy(deviceToRename = null)
    }
}
