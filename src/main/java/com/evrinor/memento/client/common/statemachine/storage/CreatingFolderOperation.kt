/*
 * Describes a pending remote folder creation so it can be shown and persisted: it hands the folder
 * name to RemoteStorageOperationType and supplies the localized description, icons and
 * notification text for it.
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
data class CreatingFolderOperation(
    val folderName: String,
    @Serializable(InstantIso8601Serializer::class)
    override val timeStarted: Instant = Clock.System.now()
): RemoteStorageOperationType(folderName) {
    override fun operationTypeDescription(): String {
        return MementoStrings.mementoOperationStrings.addFolderOperationTypeDescription
    }

    override fun descriptionIcon(): EvriNorDrawable {
        return MementoDrawables.folderIcon
    }

    override fun operationTypeIcon(): EvriNorDrawable {
        return MementoDrawables.newFolder
    }

    override fun notificationContent(): String {
        // For folder name "Photos", this gives the add-folder description, one space, then
        // "Photos".
        return "${MementoStrings.mementoOperationStrings.addFolderOperationTypeDescription} ${folderName}"
    }
}
