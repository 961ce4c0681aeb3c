/*
 * Holds the settings sub-screen being shown, the devices picked for rename or removal, and a
 * delete-confirmation flag.
 */
package com.evrinor.memento.client.compose.screens.settings

import com.evrinor.common.model.crypto.Device

data class MementoSettingsScreenState (
    val currentScreen: SubSettingsScreen,
    val deviceToRename: Device? = null,
    val deviceToRemove: Device? = null,
    val showDeleteConfirmation: Boolean = false
)
