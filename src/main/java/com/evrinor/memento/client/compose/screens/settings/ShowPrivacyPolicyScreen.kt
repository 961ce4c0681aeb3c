package com.evrinor.memento.client.compose.screens.settings

import androidx.compose.runtime.MutableState

class ShowPrivacyPolicyScreen(val settingsScreenState: MutableState<MementoSettingsScreenState>) :
    () -> Unit {
    override fun invoke() {
        // Assigns a fresh copy so Compose sees a new value; only currentScreen changes, other fields
        // carry over.
        settingsScreenState.value = settingsScreenState.value.copy(
            currentScreen = SubSettingsScreen.PRIVACY_POLICY
        )
    }
}
