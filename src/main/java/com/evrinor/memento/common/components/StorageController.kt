/*
 * Declares the operations a storage backend must provide: describing the storage and its drives,
 * resolving personal, drive and shared roots, listing, reading, uploading, updating, creating,
 * copying, moving, renaming, deleting and searching file items. Every operation is a suspend
 * function, so callers must invoke them from a coroutine. File content goes in through an
 * OkioTransferSource with its size given separately, comes back out as another OkioTransferSource
 * from getFileData, and transfers report progress through ULong callbacks.
 */
package com.evrinor.memento.common.components

import com.evrinor.crypto.ppe.hash.Sha256FinalizedException
import com.evrinor.memento.common.components.file_validation.FileOperationProblem
import com.evrinor.memento.common.model.DestinationAndCalculatedHashesNotMatchingException
import com.evrinor.memento.common.model.FileHashAndAlgorithm
import com.evrinor.memento.common.model.SourceAndCalculatedHashesNotMatchingException
import com.evrinor.memento.common.model.files.FileTransferStep
import com.evrinor.memento.common.model.files.MementoDrive
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.MementoFolderWithFullSubtree
import com.evrinor.memento.common.model.files.MementoSharedRoot
import com.evrinor.memento.common.model.files.MementoStorageInformation
import com.evrinor.memento.common.model.files.ModifyDuringTransfer
import com.evrinor.memento.common.util.OkioTransferSource
import kotlin.ULong
import kotlinx.coroutines.flow.Flow
import okio.EOFException

public interface StorageController {

    public val storageId: String


    /**
     * Get all available information about the underlying storage
     */
    public suspend fun getStorageInfo(): MementoStorageInformation

    /**
     * Get all drives connected to the platform, which is user's cloud storage account
     */
    public suspend fun getDriveList(): List<MementoDrive>

    public suspend fun getPersonalRootFolder(): MementoFolder

    public suspend fun getRootFolder(mementoDrive: MementoDrive): MementoFolder

    public suspend fun getSharedRootFolder(): MementoSharedRoot

    public suspend fun listFiles(folder: MementoFolder): List<MementoFileItem>

    /**
     * Defaults mean no overwrite, no expected source hash to compare against, and a no-op progress
     * callback; the size is passed apart from the source, so the caller must know it beforehand.
     */
    public suspend fun uploadFile(
        parent: MementoFolder,
        name: String,
        source: OkioTransferSource,
        fileSize: ULong,
        overwrite: Boolean = false,
        expectedSourceHashAndAlgorithm: FileHashAndAlgorithm? = null,
        progress: suspend (ULong) -> Unit = {}
    ): MementoFile

    public suspend fun createFolder(name: String, parentFolder: MementoFolder): MementoFolder

    @Throws(AccountCommunicatorExceptions.FileItemDoesNotExistException::class)
    public suspend fun getFile(parentFolder: MementoFolder, fileName: String): MementoFile

    /**
     * This progress callback is not suspending and receives the current FileTransferStep along
     * with a ULong value; the default ignores both.
     */
    public suspend fun getFileData(
        file: MementoFile,
        progress: (FileTransferStep, ULong) -> Unit = { _, _ -> }
    ): OkioTransferSource

    @Throws(AccountCommunicatorExceptions.FileItemDoesNotExistException::class)
    public suspend fun getFolder(parentFolder: MementoFolder, folderName: String): MementoFolder

    /**
     * Unlike uploadFile, progress here has no default and is a plain, non-suspending lambda.
     */
    @Throws(
        Sha256FinalizedException::class,
        AccountCommunicatorExceptions.FileItemDoesNotExistException::class,
        AccountCommunicatorExceptions.UploadAlreadyRunning::class,
        DestinationAndCalculatedHashesNotMatchingException::class,
        SourceAndCalculatedHashesNotMatchingException::class,
        EOFException::class
    )
    public suspend fun updateFile(
        file: MementoFile,
        newData: OkioTransferSource,
        newFileSize: ULong,
        expectedSourceHashAndAlgorithm: FileHashAndAlgorithm? = null,
        progress: (ULong) -> Unit
    ): MementoFile

    /**
     * Delete with the storage-provider specific permanentDelete flag meaning.
     */
    public suspend fun delete(fileItem: MementoFileItem, permanentDelete: Boolean = false)

    public suspend fun copyFileItem(
        sourceFileItem: MementoFileItem,
        destinationFolder: MementoFolder,
        newName: String?,
        overwrite: Boolean,
        modificationsToApply: Set<ModifyDuringTransfer> = emptySet(),
        progress: suspend (ULong) -> Unit
    ): MementoFileItem

    /**
     * Copy requires newName, overwrite and progress, while move defaults them to keeping the name,
     * not overwriting and a no-op callback.
     */
    public suspend fun moveFileItem(
        sourceFileItem: MementoFileItem,
        destinationFolder: MementoFolder,
        newName: String? = null,
        overwrite: Boolean = false,
        modificationsToApply: Set<ModifyDuringTransfer> = emptySet(),
        progress: suspend (ULong) -> Unit = { }
    ): MementoFileItem

    public suspend fun rename(
        fileItem: MementoFileItem,
        newName: String
    ): MementoFileItem

    /**
     * Problems come back as a list rather than an exception, and isCopy selects whether the check
     * is for a copy or a move.
     */
    public suspend fun checkIfTransferIsPossible(sourceSet: Set<MementoFileItem>, targetFolder: MementoFolder, isCopy: Boolean): List<FileOperationProblem>

    /**
     * Returns nothing, so an implementation can report a problem only by throwing.
     */
    public suspend fun checkIfCreateOrRenameIsPossible(
        name: String,
        parent: MementoFileItem,
        source: MementoFileItem?
    )

    /**
     * StorageController.defaultLoadFullSubtree supplies a breadth-first version that lists each
     * folder in turn.
     */
    public suspend fun loadFullSubtree(source: MementoFolder): MementoFolderWithFullSubtree

    /**
     * Because startingPath has a default but precedes query, omitting it requires passing query by
     * name, e.g. search(query = "x").
     */
    public suspend fun search(startingPath: String? = null, query: String): Flow<MementoFileItem>
}
