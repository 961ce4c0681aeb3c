/*
 * Models one in-progress move of a single file as serializable state, holding the file, its
 * destination and name, total size and progress, and supplying the localized texts, icons and
 * progress number its parent operation type asks for. The file's name is passed up to that parent.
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

/**
 * The start time defaults to the moment of construction and is serialized as ISO-8601 text.
 */
@Serializable
data class MovingFileOperation(
    val file: MementoFile,
    override val destinationFolder: MementoFolder,
    override val destinationName: String,
    val sizeInBytes: ULong,
    val progress: String,
    val progressPercentage: Double,

    @Serializable(with = InstantIso8601Serializer::class)
    override val timeStarted: Instant = Clock.System.now()
): RemoteStorageOperationType(file.name), BlocksItemsDuringTransfer {
    override fun operationTypeDescription(): String {
        return MementoStrings.mementoOperationStrings.moveOperationTypeDescription
    }

    override fun descriptionIcon(): EvriNorDrawable {
        return MementoDrawables.fileIcon
    }

    override fun operationTypeIcon(): EvriNorDrawable {
        return MementoDrawables.move
    }

    /**
     * The conversion truncates toward zero, so 42.9 percent is reported as 42.
     */
    override fun currentProgress(): Int {
        return progressPercentage.toInt()
    }

    override fun notificationContent(): String {
        return MementoStrings.mementoOperationStrings.moveOperationTypeDescription + " " + file.name
    }

    /**
     * The gray box shows the file's total formatted size rather than how much has moved.
     */
    override fun grayBoxContent(): String {
        return getFormattedFileSize(sizeInBytes)
    }

    override fun isCancellable(): Boolean {
        return true
    }

    /**
     * The item being moved is the file itself.
     */
    override val sourceItem: MementoFileItem
        get() = file
}
