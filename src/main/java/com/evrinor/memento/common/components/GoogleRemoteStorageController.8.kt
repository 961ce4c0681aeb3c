package com.evrinor.memento.common.components

import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.ModifyDuringTransfer
import com.evrinor.utils.logging.Logger

class GoogleRemoteStorageController (val logger: Logger) : RemoteStorageController {

    override suspend fun copyFileItem(
        sourceFileItem: MementoFileItem,
        destinationFolder: MementoFolder,
        newName: String?,
        overwrite: Boolean,
        modificationsToApply: Set<ModifyDuringTransfer>,
        progress: suspend (ULong) -> Unit
    ): MementoFileItem? {
        logger.debug("FILE ACTION: Copy file ${sourceFileItem.describe()} to ${destinationFolder.describe()}")
        assertIsGoogleFileItem(sourceFileItem)
        val copiedItem = recursiveCopy(
            sourceFileItem,
            destinationFolder,
            destinationFolder.location.provideFileId(),
            null,
            verifyNameAvailability = false,
            modificationsToApply
        )
        return copiedItem
    }

    private fun assertDestinationIsNotChildOfOrigin(origin: MementoFileItem, destination: MementoFolder) {
        // Currently performs no check.
    }

    override suspend fun moveFileItem(
        sourceFileItem: MementoFileItem,
        destinationFolder: MementoFolder,
        newName: String?,
        overwrite: Boolean,
        modificationsToApply: Set<ModifyDuringTransfer>,
        progress: suspend (ULong) -> Unit
    ): MementoFileItem? {
        logger.debug("FILE ACTION: Move file ${sourceFileItem.describe()} to ${destinationFolder.describe()}")
        assertIsGoogleFileItem(sourceFileItem)
        assertDestinationIsNotChildOfOrigin(sourceFileItem, destinationFolder)
        val sourceId = sourceFileItem.location.provideFileId()
        // singleOrNull yields null both when no modification targets this item and when several
        // do, so duplicate entries count as none.
        val modifyDuringTransfer = modificationsToApply.singleOrNull {
            it.fileItem.location.provideFileId() == sourceFileItem.location.provideFileId()
        }

        // A rename may come from the argument or from a matching modification, but not both;
        // supplying both throws instead of picking one.
        if (newName != null && modifyDuringTransfer?.newName != null) {
            throw RuntimeException("Both newName and modifyDuringTransfer.newName are present")
        }

        val finalName = newName ?: modifyDuringTransfer?.newName ?: sourceFileItem.name
        // Overwrite applies if either the argument or the matching modification asks for it.
        val finalOverwrite = overwrite || (modifyDuringTransfer?.overwrite ?: false)
        if (finalOverwrite) {
            // Overwriting requires exactly one item with the final name in the destination; none
            // or several throws CannotOverwriteException before anything is deleted.
            val fileToOverwrite = destinationFolder.listFileItems().singleOrNull {
                it.name == finalName
            } ?: throw AccountCommunicatorExceptions.CannotOverwriteException()

            fileToOverwrite.delete(true)
        }
        when (sourceFileItem) {
            is MementoFile -> {
                val updatedFile = fastMove(sourceFileItem, destinationFolder, finalName)
                return toMementoFile(updatedFile, destinationFolder)
            }

            is MementoFolder -> {
                // An existing folder with the same name turns the move into a merge: children are
                // moved into it one by one instead of moving the folder as a whole.
                val potentialMergeFolder = destinationFolder.listFileItems().filterIsInstance<MementoFolder>().singleOrNull { it.name == finalName }
                if (potentialMergeFolder == null) {
                    val updatedFile = fastMove(sourceFileItem, destinationFolder, finalName)
                    return toMementoFolder(updatedFile, destinationFolder)
                } else {
                    //Do manual "merge"
                    val items = sourceFileItem.listFileItems()
                    items.forEach {
                        when(it) {
                            is MementoFile -> {
                                // Files are moved without a new name or overwrite, and their
                                // progress is discarded.
                                moveFileItem(it, potentialMergeFolder, null, false, modificationsToApply) { }
                            }
                            is MementoFolder -> {
                                // A subfolder is only moved when the source folder is not the
                                // destination folder itself; when they are the same folder,
                                // subfolders are left in place and then removed with the source by
                                // the permanent delete below.
                                if (sourceId != destinationFolder.location.provideFileId()) {
                                    recursiveMove(
                                        it,
                                        potentialMergeFolder,
                                        destinationFolder.location.provideFileId(),
                                        null,
                                        verifyNameAvailability = false,
                                        modificationsToApply = modificationsToApply
                                    )
                                }
                            }
                        }
                    }
                    // The source folder is deleted once every child has been handled, so anything
                    // that was not moved out goes with it.
                    permanentlyDelete(sourceFileItem)
                    return potentialMergeFolder
                }

            }
        }
    }
}
