/*
 * Callback that switches the shared settings state to the ABOUT sub-screen and keeps every other
 * field of the copied state unchanged.
 */
package com.evrinor.memento.client.compose.screens.settings

import androidx.compose.runtime.MutableState

class ShowAboutScreen(val settingsScreenState: MutableState<MementoSettingsScreenState>) : () -> Unit {
    override fun invoke() {
        settingsScreenState.value = settingsScreenState.value.copy(
            currentScreen = SubSettingsScreen.ABOUT
        )
    }
}
