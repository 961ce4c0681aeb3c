/*
 * Holds the default English labels for user creation and global sync steps, all open so a locale
 * object can replace any of them.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

public abstract class MementoUserSubMachineStrings : LocalizationDefinitions {
    open val operationsLabel = "Memento"
    open val creatingUser = "Creating memento user"
    open val requestingSync = "Retrieving global sync state"
    open val updatingSync = "Updating global sync state"
}
