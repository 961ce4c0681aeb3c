/*
 * Lays out the device management sub-screen for both window sizes, the small one inside
 * SmallSubScreenWrapper. While the content is in composition it keeps a device refresh job
 * running, held in a Ref and cleaned up through CheckerJobDisposableEffect. The list is read from
 * identityState on every recomposition, and a rename overlay covers it while settingsScreenState
 * names a device. Every user action, such as adding a device, renaming one or closing the dialog,
 * goes out through the callback from communicator().
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.shared.DialogBackground
import com.evrinor.identity.client.common.statemachine.IdentityState
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.client.compose.screens.settings.MementoSettingsScreenState
import com.evrinor.memento.common.localization.MementoStrings
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Wide layout: the content with no wrapper.
 */
@Composable
fun ManageDevicesSubScreenLarge(
    identityState: State<IdentityState>,
    storageState: State<UserFileStorageState>,
    settingsScreenStateMutable: MutableState<MementoSettingsScreenState>
) {
    ManageDevicesSubScreenContent(identityState, settingsScreenStateMutable)
}

/**
 * Narrow layout: the same content inside SmallSubScreenWrapper.
 */
@Composable
fun ManageDevicesSubScreenSmall(
    identityState: State<IdentityState>,
    settingsScreenStateMutable: MutableState<MementoSettingsScreenState>
) {
    SmallSubScreenWrapper {
        ManageDevicesSubScreenContent(identityState, settingsScreenStateMutable)
    }
}

/**
 * The user's devices (asked for again every 30 s while shown), each with rename and remove, and the
 * button that opens the add-device screen. The rename dialog shows while deviceToRename is set.
 */
@Composable
private fun ManageDevicesSubScreenContent(
    identityState: State<IdentityState>,
    settingsScreenState: MutableState<MementoSettingsScreenState>
) {
    val processAction = communicator()
    // This scope is cancelled when the content leaves composition, and that also stops the refresh
    // launched in it.
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so the refresh starts once each time the content enters composition, not on
    // every recomposition.
    DisposableEffect(Unit) {
        // CheckerJobDisposableEffect receives this holder, not the Job itself.
        val checkerJob = Ref.ObjectRef<Job?>()
        checkerJob.element = scope.launch { refreshDevices(processAction) }
        // As the block's last expression, its result becomes the effect's dispose handler.
        CheckerJobDisposableEffect(checkerJob)
    }

    // Remembered per settingsScreenState, so the header object survives recompositions; it is
    // invoked with the item scope below.
    val headerItem = remember(settingsScreenState) { ManageDevicesHeaderItem(settingsScreenState) }
    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier
                .padding(start = 24.dp, top = 24.dp, end = 24.dp)
                .widthIn(min = 100.dp, max = 816.dp)
        ) {
            item { headerItem.invoke(this) }
            // null: not received yet; empty: the request failed (the device list is cleared then).
            val devices = identityState.value.userDevices
            // The cases are checked in order, so null is never treated as an empty list; otherwise
            // each ManageDeviceItem gets its index and the whole list.
            when {
                devices == null -> item { Text(MementoStrings.mementoDeviceManagementStrings.retrievingDevices) }
                devices.isEmpty() -> item { Text(MementoStrings.mementoDeviceManagementStrings.couldntRetrieveDevices) }
                else -> items(devices.size) { index ->
                    ManageDeviceItem(index, devices, identityState, settingsScreenState)
                }
            }
            item {
                Button(
                    onClick = remember(processAction) { AddDeviceScreenOpener(processAction) },
                    modifier = Modifier.padding(top = 16.dp, bottom = 24.dp)
                ) {
                    Text(MementoStrings.mementoDeviceManagementStrings.addDevice)
                }
            }
        }
        // Drawn after the LazyColumn in the same Box, so the overlay lies on top of the list.
        if (settingsScreenState.value.deviceToRename != null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // Tapping outside the dialog clears the rename state, and the overlay disappears
                // on the next recomposition.
                DialogBackground(onClick = remember(settingsScreenState) { ClearRenameDeviceState(settingsScreenState) })
                // The dialog object is built once per state and processAction pair, then invoked
                // on every recomposition.
                remember(settingsScreenState, processAction) {
                    RenameDeviceDialogContent(settingsScreenState, processAction)
                }.invoke()
            }
        }
    }
}
