/*
 * Default texts for the screen where the first storage account is added: a heading, instructions,
 * one label per storage kind, and two messages built from arguments for a storage that is already
 * present or an account limit that has been reached.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

abstract class MementoAddRemoteStorageStrings() : LocalizationDefinitions {
    open val title: String = "Welcome to mement\u014d"
    open val subtitle: String = "We'll help you find where you lost that damn file"
    open val instructions: String = "Let's get you started. Choose which account you'd like to add first. You can drag the list below to see more options."
    open val addGdrive: String = "Add Google Drive account"
    open val addOneDrive: String = "Add OneDrive account"
    open val addDropbox: String = "Add Dropbox account"
    open val addLocalDrive: String = "Add local storage"
    /**
     * The storage name is inserted as given, so "Drive A" yields "Storage already present: Drive
     * A".
     */
    open fun alreadyPresent(storageName: String): String = "Storage already present: $storageName"
    /**
     * The unsigned limit prints in decimal, so 5u gives "Account limit reached. (Limit: 5)".
     */
    open fun accountLimitReached(limit: UInt): String = "Account limit reached. (Limit: $limit)"
}
