package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.localization.MementoStrings

/**
 * Brings a running copy or move operation up to the reported progress; other operations stay as
 * they are.
 */
internal fun transferProgressOperation(update: TransferProgressUpdate): RemoteStorageOperationType.() -> RemoteStorageOperationType = {
    val strings = MementoStrings.mementoUserStorageSubMachineStrings
    when (this) {
        is CopyingFileOperation -> copy(
            progress = strings.copyFileOperationDescription(update.bytesCopied, update.totalBytes),
            progressPercentage = update.percentageComplete
        )
        is CopyingFolderOperation -> copy(
            progressFiles = strings.copyFolderOperationDescription(update.filesCopied, update.totalFiles, update.bytesCopied, update.totalBytes),
            progressPercentage = update.percentageComplete
        )
        is MovingFileOperation -> copy(
            progress = strings.moveFileOperationDescription(update.bytesCopied, update.totalBytes),
            progressPercentage = update.percentageComplete
        )
        is MovingFolderOperation -> copy(
            progressFiles = strings.moveFolderOperationDescription(update.filesCopied, update.totalFiles, update.bytesCopied, update.totalBytes),
            progressPercentage = update.percentageComplete
        )
        else -> this
    }
}
