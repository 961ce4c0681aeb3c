/*
 * Composes the small manage-devices settings screen in an offscreen scene and checks the actions
 * it sends through the state machine communicator. The identity state lists the current device and
 * one other. The test finds the icons by their shared content description, sorts them into reading
 * order, clicks the last one and compares the full list of sent actions.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.StateMachineCommunicator
import com.evrinor.common.client.compose.stateMachineCommunicatorLocal
import com.evrinor.common.client.ui.EvriNorDrawables
import com.evrinor.common.serialization.evrinorCommonSerializersModule
import com.evrinor.common.statemachine.Action
import com.evrinor.common.test.commonTestUserDevice
import com.evrinor.common.test.commonTestUserDevice2
import com.evrinor.crypto.ppe.CryptoInitializer
import com.evrinor.identity.client.common.statemachine.GetUsersDevices
import com.evrinor.identity.client.common.statemachine.IdentityState
import com.evrinor.identity.client.common.statemachine.RemoveDevice
import com.evrinor.memento.client.compose.screens.settings.MementoSettingsScreenState
import com.evrinor.memento.client.compose.screens.settings.SubSettingsScreen
import com.evrinor.memento.common.localization.initializeMementoStrings
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

/** The device list of the settings, run headless: which devices can be removed, and what removing sends. */
class ManageDevicesSubScreenTest {

    init {
        initializeMementoStrings()
        EvriNorTextStyles.evrinorFont = FontFamily.Default
        // CryptoInitializer.initialize suspends, so it runs blocking in init, once per test
        // instance and before any scene is built.
        runBlocking { CryptoInitializer.initialize(Json { serializersModule = evrinorCommonSerializersModule }) }
    }

    @Test
    fun onlyAnotherDeviceCanBeRemovedAndRemovingSendsRemoveDevice() {
        val sent = mutableListOf<Action>()
        val identityState = mutableStateOf(
            IdentityState(currentDevice = commonTestUserDevice, userDevices = listOf(commonTestUserDevice, commonTestUserDevice2))
        )
        // The settings state starts on the MANAGE_DEVICES subscreen.
        val settingsState = mutableStateOf(MementoSettingsScreenState(currentScreen = SubSettingsScreen.MANAGE_DEVICES))
        val scene = ImageComposeScene(900, 700, Density(1f)) {
            CompositionLocalProvider(stateMachineCommunicatorLocal provides StateMachineCommunicator { sent += it }) {
                ManageDevicesSubScreenSmall(identityState, settingsState)
            }
        }
        try {
            scene.render()
            // Rename and remove icons share this one description, so it cannot tell them apart;
            // position does.
            val description = EvriNorDrawables.operationsIcon.description()
            // Rename and remove icons, row by row: this device has rename only, the other one both.
            val icons = scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(mergingEnabled = false) }
                .filter { description in (it.config.getOrElseNullable(SemanticsProperties.ContentDescription) { null } ?: emptyList()) }
                .sortedWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left }))
            // Three means one icon on the current device's row and two on the other's; a remove
            // icon for the current device would make four.
            assertEquals(3, icons.size)
            // Sorted by top, then left, the last icon is the rightmost on the lowest row: the
            // other device's remove icon. Press and release go straight to its center without a
            // move, and one render lets the click take effect.
            scene.sendPointerEvent(PointerEventType.Press, icons.last().boundsInRoot.center)
            scene.sendPointerEvent(PointerEventType.Release, icons.last().boundsInRoot.center)
            scene.render()
        } finally {
            scene.close()
        }
        // The list is asked for when the screen opens.
        assertEquals(listOf<Action>(GetUsersDevices, RemoveDevice(commonTestUserDevice2.deviceId)), sent)
    }
}
