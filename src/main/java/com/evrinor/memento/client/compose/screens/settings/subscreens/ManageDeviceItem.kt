/*
 * Draws one row of a lazy device list: the management entry for the device at the given index,
 * then a divider. Removing sends a RemoveDevice action with that device's id through the
 * communicator. Renaming goes to a SelectedDeviceSetter bound to the settings screen state.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.model.crypto.Device
import com.evrinor.identity.client.common.statemachine.IdentityState
import com.evrinor.identity.client.common.statemachine.RemoveDevice
import com.evrinor.memento.client.compose.screens.settings.MementoSettingsScreenState

/**
 * index must lie within devices and identityState must already hold a currentDevice, because both
 * are read unchecked and throw otherwise.
 */
@Composable
internal fun LazyItemScope.ManageDeviceItem(
    index: Int,
    devices: List<Device>,
    identityState: State<IdentityState>,
    settingsScreenState: MutableState<MementoSettingsScreenState>
) {
    val processAction = communicator()
    // Both callbacks are remembered against their inputs, so recomposition reuses the same
    // instances until processAction or the state object changes.
    DeviceManagementComposable(
        device = devices[index],
        currentDevice = identityState.value.currentDevice!!,
        removeDevice = remember(processAction) {
            { device: Device -> processAction(RemoveDevice(device.deviceId)) }
        },
        renameDevice = remember(settingsScreenState) { SelectedDeviceSetter(settingsScreenState) })
    // The divider is 2dp tall with 16dp above and below.
    Spacer(
        modifier = Modifier
            .padding(top = 16.dp, bottom = 16.dp)
            .fillMaxWidth()
            .height(2.dp)
            .background(EvriNorColors.Shade200.composeColor())
    )
}
