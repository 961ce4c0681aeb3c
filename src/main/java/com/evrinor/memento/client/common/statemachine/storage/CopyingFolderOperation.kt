/*
 * Represents an in-progress copy of a remote folder as an immutable, serializable record that
 * supplies its text, icons and progress through the parent type's overrides. The parent's label
 * joins the folder name and the progress string, for example "Photos - 3/10". Progress changes
 * therefore need a new instance.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.client.util.getFormattedFileSize
import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * timeStarted defaults to the clock reading at construction, and the data class copy() keeps the
 * stored value, so progress updates do not reset it.
 */
@Serializable
data class CopyingFolderOperation(
    val folder: MementoFolder,
    override val destinationFolder: MementoFolder,
    override val destinationName: String,
    val sizeInBytes: ULong? = null,
    val progressFiles: String,
    val progressPercentage: Double,
    override val timeStarted: Instant = Clock.System.now()
) : RemoteStorageOperationType(folder.name + " - " + progressFiles), BlocksItemsDuringTransfer {
    override fun operationTypeDescription(): String = MementoStrings.mementoOperationStrings.copyOperationTypeDescription
    override fun descriptionIcon(): EvriNorDrawable = MementoDrawables.folderIcon
    override fun operationTypeIcon(): EvriNorDrawable = MementoDrawables.copyIcon
    /**
     * toInt truncates toward zero, so 99.9 reports 99.
     */
    override fun currentProgress(): Int = progressPercentage.toInt()

    override fun notificationContent(): String = MementoStrings.mementoOperationStrings.copyOperationTypeDescription

    override val sourceItem: MementoFileItem get() = folder
    override fun isCancellable(): Boolean = true

    /**
     * When the size is unknown, this returns null and no size text is produced.
     */
    override fun grayBoxContent(): String? {
        return if (sizeInBytes != null) {
            getFormattedFileSize(sizeInBytes)
        } else {
            null
        }
    }
}
