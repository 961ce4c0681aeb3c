/*
 * Shows the rename-device dialog for the device held in the shared settings state. Cancelling
 * clears that device, and renaming sends a RenameDevice action and then clears it.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.evrinor.common.statemachine.Action
import com.evrinor.memento.client.compose.screens.settings.MementoSettingsScreenState

class RenameDeviceDialogContent(
    private val settingsScreenState: MutableState<MementoSettingsScreenState>,
    private val processAction: (Action) -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val state = settingsScreenState.value
        // deviceToRename must be set before this content is invoked, or the !! throws.
        RenameDeviceDialog(
            deviceToEdit = state.deviceToRename!!,
            onCancel = remember(settingsScreenState) { ClearRenameDeviceState(settingsScreenState) },
            onRename = remember(processAction, settingsScreenState) {
                // remember keeps each callback object stable across recompositions until its keys
                // change, so the dialog is not handed new lambdas on every pass.
                RenameDeviceSubmit(
                    processAction,
                    settingsScreenState
                )
            }
        )
    }
}
