/*
 * Names the settings sub-screens; the Show callbacks copy one into the state's currentScreen.
 */
package com.evrinor.memento.client.compose.screens.settings

enum class SubSettingsScreen {
    MANAGE_DEVICES,
    SYNCHRONIZATION,
    TERMS_OF_USE,
    IMPRESSUM,
    ABOUT,
    DEVELOPMENT,
    SELECTION,
    PRIVACY_POLICY,
    OPEN_SOURCE_LICENSES,
    ACCOUNT_MANAGEMENT
}
