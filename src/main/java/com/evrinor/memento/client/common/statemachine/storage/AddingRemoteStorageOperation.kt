/*
 * Describes an in-progress operation that adds a remote storage account, and supplies the texts
 * and icons used to show it. The description text is built from the account type when the object
 * is constructed; the other texts and the icons are the same for every instance.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.common.localization.MementoStrings
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * timeStarted is set to the current system time at construction unless a value is passed in.
 */
@Serializable
class AddingRemoteStorageOperation(val accountType: String, override val timeStarted: Instant = Clock.System.now()): RemoteStorageOperationType(
    descriptionString = MementoStrings.mementoUserStorageSubMachineStrings.addingRemoteStorageAccount(accountType)
) {
    override fun operationTypeDescription(): String {
        return MementoStrings.mementoOperationStrings.addStorageOperationTypeDescription
    }

    override fun descriptionIcon(): EvriNorDrawable {
        return MementoDrawables.cloudContour
    }

    override fun operationTypeIcon(): EvriNorDrawable {
        return MementoDrawables.addDriveIcon
    }

    /**
     * Notification text is the same string as operationTypeDescription.
     */
    override fun notificationContent(): String {
        return MementoStrings.mementoOperationStrings.addStorageOperationTypeDescription
    }
}
