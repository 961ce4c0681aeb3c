/*
 * Describes a remote-storage rename operation: the account name goes into the label passed to
 * RemoteStorageOperationType, the start time is stamped at construction, and the overrides give
 * fixed icons and texts.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.common.localization.MementoStrings
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * timeStarted defaults to the construction moment; accountName, though private, is serialized as a
 * constructor property.
 */
@Serializable
class RenamingRemoteStorageOperation(private val accountName: String, override val timeStarted: Instant = Clock.System.now()): RemoteStorageOperationType(MementoStrings.mementoUserStorageSubMachineStrings.renamingRemoteStorageAccount(accountName)) {
    override fun operationTypeDescription(): String {
        return MementoStrings.mementoOperationStrings.renameOperationTypeDescription
    }

    override fun descriptionIcon(): EvriNorDrawable {
        return MementoDrawables.cloudContour
    }

    override fun operationTypeIcon(): EvriNorDrawable {
        return MementoDrawables.rename
    }

    /**
     * Returns the same text as operationTypeDescription, so notifications omit the account name.
     */
    override fun notificationContent(): String {
        return MementoStrings.mementoOperationStrings.renameOperationTypeDescription
    }
}
