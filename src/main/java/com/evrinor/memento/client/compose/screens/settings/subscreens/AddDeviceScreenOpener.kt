/*
 * A no-argument callback that, each time it runs, sends an AddToStack action carrying
 * AdderAddDeviceScreenInSettingsToken to processAction.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import com.evrinor.common.client.ui.AddToStack
import com.evrinor.common.statemachine.Action
import com.evrinor.memento.client.compose.AdderAddDeviceScreenInSettingsToken

class AddDeviceScreenOpener(private val processAction: (Action) -> Unit) : () -> Unit {
    override fun invoke() {
        processAction(AddToStack(AdderAddDeviceScreenInSettingsToken))
    }
}
