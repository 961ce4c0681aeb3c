/*
 * Describes a remote deletion of a file or folder: the item name goes to
 * RemoteStorageOperationType, and isFolder picks the item icon, while the action icon is always
 * the delete icon.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.common.localization.MementoStrings
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

@Serializable
class DeletingFileItemOperation(
    val fileName: String,
    val isFolder: Boolean,
    @Serializable(InstantIso8601Serializer::class)
    override val timeStarted: Instant = Clock.System.now()
): RemoteStorageOperationType(fileName) {
    override fun operationTypeDescription(): String {
        return MementoStrings.mementoOperationStrings.deleteOperationTypeDescription
    }

    override fun descriptionIcon(): EvriNorDrawable {
        // True shows the folder icon and false shows the file icon.
        return if(isFolder) {
            MementoDrawables.folderIcon
        } else {
            MementoDrawables.fileIcon
        }
    }

    override fun operationTypeIcon(): EvriNorDrawable {
        return MementoDrawables.deleteIcon
    }

    override fun notificationContent(): String {
        // The delete description, one space, then the item name, whether it is a file or a folder.
        return "${MementoStrings.mementoOperationStrings.deleteOperationTypeDescription} ${fileName}"
    }
}
