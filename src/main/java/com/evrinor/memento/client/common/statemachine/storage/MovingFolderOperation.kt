/*
 * Describes a folder move as a serializable remote storage operation holding the source and target
 * folders, target name, optional size and progress. Its overrides turn these fields into a
 * description string, folder and move icons, an integer progress, notification text and a
 * formatted size, and it always reports itself as cancellable.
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
 * The label passed to the base type joins the folder name, two spaces, a dash and progressFiles,
 * for example "Docs  - " followed by progressFiles.
 */
@Serializable
data class MovingFolderOperation(
    val folder: MementoFolder,
    override val destinationFolder: MementoFolder,
    override val destinationName: String,
    val sizeInBytes: ULong? = null,
    val progressFiles: String,
    val progressPercentage: Double,
    val startedTime: Instant = Clock.System.now()
) : RemoteStorageOperationType(folder.name + "  - " + progressFiles), BlocksItemsDuringTransfer {
    override fun operationTypeDescription(): String {
        return MementoStrings.mementoOperationStrings.moveOperationTypeDescription
    }

    /**
     * When startedTime is not supplied, it defaults to the clock at construction, and also at
     * decoding if the field is absent.
     */
    override val timeStarted: Instant
        get() = startedTime

    override fun descriptionIcon(): EvriNorDrawable {
        return MementoDrawables.folderIcon
    }

    override fun operationTypeIcon(): EvriNorDrawable {
        return MementoDrawables.move
    }

    /**
     * Truncates toward zero, so 99.9 reports 99.
     */
    override fun currentProgress(): Int {
        return progressPercentage.toInt()
    }

    override fun notificationContent(): String {
        return MementoStrings.mementoOperationStrings.moveOperationTypeDescription + " " + folder.name
    }

    /**
     * Null when the size is unknown.
     */
    override fun grayBoxContent(): String? {
        return sizeInBytes?.let { getFormattedFileSize(it) }
    }

    override fun isCancellable(): Boolean {
        return true
    }

    override val sourceItem: MementoFileItem
        get() = folder
}
