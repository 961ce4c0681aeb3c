/*
 * Describes a serializable record of copying one file into a destination folder under a new name,
 * with its text progress and percentage. Its overrides supply the operation's label, icons,
 * progress, size text and notification line, built from the copied file and localized strings.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.client.util.getFormattedFileSize
import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

@Serializable
data class CopyingFileOperation(val file: MementoFile, override val destinationFolder: MementoFolder, override val destinationName: String, val progress: String, val progressPercentage: Double, @Serializable(
    with = InstantIso8601Serializer::class)override val timeStarted: Instant = Clock.System.now()): RemoteStorageOperationType(file.name), BlocksItemsDuringTransfer{
    override fun operationTypeDescription(): String {
        return MementoStrings.mementoOperationStrings.copyOperationTypeDescription
    }

    override fun operationTypeIcon(): EvriNorDrawable {
        return MementoDrawables.copyIcon
    }

    override fun descriptionIcon(): EvriNorDrawable {
        return MementoDrawables.fileIcon
    }

    /**
     * Converting to Int truncates toward zero, so 42.9 percent reports 42.
     */
    override fun currentProgress(): Int {
        return progressPercentage.toInt()
    }

    override fun grayBoxContent(): String {
        return getFormattedFileSize(file.size)
    }

    /**
     * Joins the copy description and the file name with one space.
     */
    override fun notificationContent(): String {
        return "${MementoStrings.mementoOperationStrings.copyOperationTypeDescription} ${file.name}"
    }

    override fun isCancellable(): Boolean {
        return true
    }

    /**
     * Exposes the copied file itself as the operation's source item.
     */
    override val sourceItem: MementoFileItem
        get() = file
}
