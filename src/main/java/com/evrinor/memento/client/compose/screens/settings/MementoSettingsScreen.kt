/*
 * Chooses the settings layout for the current window size. It passes that layout the identity
 * state and the storage state, both derived from the application state, together with the screen
 * state held at file level.
 */
package com.evrinor.memento.client.compose.screens.settings

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.evrinor.common.client.compose.smallOrLarge
import com.evrinor.common.statemachine.SuperState
import com.evrinor.identity.client.common.statemachine.IdentitySubMachine
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageSubMachine

/**
 * The settings state shared by the settings screens and the syncing screen; it outlives the
 * settings screen, so a reopened screen starts where it was left.
 */
val settingsScreenStateMutable: MutableState<MementoSettingsScreenState> =
    mutableStateOf(MementoSettingsScreenState(currentScreen = SubSettingsScreen.SELECTION))

/**
 * The screen of MementoSettingsScreenToken: the large or the small settings layout, by window size.
 */
@Composable
fun MementoSettingsScreen(applicationState: State<SuperState>) {
    // derivedStateOf recomputes when applicationState.value changes and notifies readers only when
    // the extracted identity state differs. Keying remember on applicationState keeps one derived
    // object per state holder.
    val identityState = remember(applicationState) {
        derivedStateOf { IdentitySubMachine.getIdentityState(applicationState.value) }
    }
    // Built the same way as identityState, but extracts the user file storage state from the same
    // application state.
    val storageState = remember(applicationState) {
        derivedStateOf { UserFileStorageSubMachine.getUserFileStorageState(applicationState.value) }
    }
    // smallOrLarge is called inside BoxWithConstraints, whose scope carries the available size.
    // Both layouts receive the same three states, so switching sizes keeps the settings position.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        smallOrLarge(
            small = { MementoSettingsScreenSmall(identityState, storageState, settingsScreenStateMutable) },
            large = { MementoSettingsScreenLarge(identityState, storageState, settingsScreenStateMutable) },
        )
    }
}
