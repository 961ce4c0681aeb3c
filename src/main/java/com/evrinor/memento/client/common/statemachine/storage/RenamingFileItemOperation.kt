/*
 * Describes a remote rename of a file or folder, keeping its old and new names and its start time,
 * and handing the base type a localized "renaming" label built from both names. The overrides
 * supply the operation's text and icons for display.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.common.localization.MementoStrings
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Start time defaults to the system clock at construction and is serialized as ISO-8601 text, so a
 * decoded instance keeps its stored start time.
 */
@Serializable
class RenamingFileItemOperation(
    val oldName: String,
    val newName: String,
    val isFolder: Boolean,
    @Serializable(InstantIso8601Serializer::class)
    override val timeStarted: Instant = Clock.System.now()
) : RemoteStorageOperationType(MementoStrings.mementoUserStorageSubMachineStrings.renamingFileItem(oldName, newName)) {

    override fun operationTypeDescription(): String {
        return MementoStrings.mementoOperationStrings.renameOperationTypeDescription
    }

    override fun descriptionIcon(): EvriNorDrawable {
        // Item icon depends on the isFolder flag.
        return if (isFolder) {
            MementoDrawables.folderIcon
        } else {
            MementoDrawables.fileIcon
        }
    }

    override fun operationTypeIcon(): EvriNorDrawable {
        return MementoDrawables.rename
    }

    /**
     * Returns the same localized string as operationTypeDescription.
     */
    override fun notificationContent(): String {
        return MementoStrings.mementoOperationStrings.renameOperationTypeDescription
    }
}
