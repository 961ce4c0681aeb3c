/*
 * Copies a file or a whole folder tree from one storage controller to another and reports progress
 * to the super machine as TransferProgressUpdate events. A single file is streamed straight from
 * its download source into the destination upload. A folder is first mirrored as a folder
 * structure in the destination, merging into folders that already exist by name, while each source
 * file is queued together with its destination folder node. The queued files are then copied by
 * concurrent coroutines through parallelizableCopyFile, at most ten at a time, sharing byte maps
 * and counters under one lock. The caller suspends on a mutex until the last copy finishes.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.deployment.confidential
import com.evrinor.common.statemachine.StateMachine
import com.evrinor.memento.common.components.AccountCommunicatorExceptions
import com.evrinor.memento.common.model.files.GoogleDriveFileLocation
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.MementoFolderWithFullSubtree
import com.evrinor.memento.common.model.files.ModifyDuringTransfer
import com.evrinor.memento.common.util.FileItemTransferUtil
import com.evrinor.utils.random.UnsecureRandomExtensions
import kotlin.random.Random
import kotlin.time.Duration.Companion.seconds
import kotlinx.atomicfu.atomic
import kotlinx.atomicfu.locks.SynchronizedObject
import kotlinx.atomicfu.locks.synchronized
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Returns the destination item. The new name and overwrite flag come from the explicit arguments
 * or from a ModifyDuringTransfer entry whose file id matches the source. Descendants of a copied
 * folder take names and overwrite flags only from such entries. Copy jobs for folder contents are
 * launched in parentCoroutineScope.
 */
suspend fun UserFileStorageSubMachine.transferFileItemBetweenStorageControllers(
    sourceFileItem: MementoFileItem,
    destinationFolder: MementoFolder,
    superMachine: StateMachine,
    operationId: UInt,
    originAction: StorageAction,
    newName: String? = null,
    overwrite: Boolean = false,
    modificationsToApply: Set<ModifyDuringTransfer> = setOf(),
    parentCoroutineScope: CoroutineScope
): MementoFileItem {
    // singleOrNull gives null both when no entry matches and when several entries share the source
    // file id, so duplicate entries leave the item unmodified.
    val modifyDuringTransfer = modificationsToApply.singleOrNull {
        it.fileItem.location.provideFileId() == sourceFileItem.location.provideFileId()
    }
    // Two competing new names are rejected rather than one being chosen silently.
    if (newName != null && modifyDuringTransfer?.newName != null) {
        throw RuntimeException("Both newName and modifyDuringTransfer.newName are present")
    }
    val finalName = FileItemTransferUtil.determineName(
        sourceFileItem.name,
        newName,
        modifyDuringTransfer?.newName,
        sourceFileItem.location.additionalExportExtension()
    )
    val finalOverwrite =  overwrite || (modifyDuringTransfer?.overwrite ?: false)
    // When overwriting, exactly one destination item must carry the final name. Zero or several
    // matches throw CannotOverwriteException before anything is copied, and the single match is
    // deleted permanently up front.
    if (finalOverwrite) {
        val fileToOverwrite = destinationFolder.listFileItems().singleOrNull {
            it.name == finalName
        } ?: throw AccountCommunicatorExceptions.CannotOverwriteException()
        fileToOverwrite.delete(permanentDelete = true)
    }

    when (sourceFileItem) {
        is MementoFile -> {
            // Download progress is only logged, and each callback launches its logging in the sub
            // machine scope instead of running it inline.
            val sourceOkioSource = sourceFileItem.startDownloadAndGetSource { step, progress ->
                launchInSubMachineScope {
                    logDownloadProgress(
                        step,
                        progress
                    )
                }
            }
            val size: ULong = sourceFileItem.size
            val fileHashAndAlgorithm = sourceFileItem.fileHashAndAlgorithm
            // The upload reads from the download source, and the source hash is passed along as
            // the expected hash of the uploaded content.
            val destinationMementoFile = destinationFolder.uploadFile(
                name = finalName,
                source = sourceOkioSource,
                fileSize = size,
                overwrite = overwrite,
                expectedSourceHashAndAlgorithm = fileHashAndAlgorithm
            ) { uploadedBytes ->
                val emptyFileWorkaroundSize = if (sourceFileItem.size == 0uL) {
                    // A zero-byte file would give a total of zero, so 1 is reported as the total
                    // instead, e.g. 0 / 1 rather than 0 / 0.
                    1uL
                } else {
                    sourceFileItem.size
                }

                logger.debug("Upload progress $uploadedBytes / $emptyFileWorkaroundSize ")
                launchInSubMachineScope {
                    reportTransferProgress(
                        superMachine,
                        operationId,
                        uploadedBytes,
                        sourceFileItem,
                        emptyFileWorkaroundSize
                    )
                }
            }
            // One completed update is sent after the upload call returns, separate from the
            // launched progress reports.
            superMachine.process(
                TransferProgressUpdate(
                    operationId = operationId,
                    filesCopied = 1u,
                    totalFiles = 1u,
                    bytesCopied = size,
                    totalBytes = size,
                    percentageComplete = 100.0
                )
            )

            return destinationMementoFile
        }
        is MementoFolder -> {
            val sourceFolderWithFullSubtree = sourceFileItem.loadAllChildren()
            var totalNumberOfFilesToCopy = 0u
            var totalNumberOfFoldersToCreate = 0u
            var totalBytesToTransfer = 0uL
            // A single walk over the loaded tree fixes the file count and byte total used by every
            // later progress update. Only files add bytes.
            sourceFolderWithFullSubtree.visitAllChildren {
                when (it) {
                    is MementoFile -> {
                        totalNumberOfFilesToCopy += 1u
                        totalBytesToTransfer += it.size
                    }
                    is MementoFolder -> {
                        totalNumberOfFoldersToCreate += 1u
                    }
                }
            }

            val destinationChildren = destinationFolder.listFileItems()
            // A destination folder with the final name is merged into only if exactly one exists.
            // Items that are not folders are ignored, and with none or several matches a new
            // folder is created.
            val potentialMergeFolder = destinationChildren.filterIsInstance<MementoFolder>().singleOrNull {
                it.name == finalName
            }


            val destinationFolderWithFullSubtree =
                (potentialMergeFolder ?: destinationFolder.createFolder(finalName)).loadAllChildren()

            // The two deques advance in lockstep: each source folder is removed together with the
            // destination node that mirrors it. This holds because child folders are appended to
            // both deques in the same order.
            val sourceDeque = ArrayDeque<MementoFolderWithFullSubtree>()
            val destinationDeque = ArrayDeque<MementoFolderWithFullSubtree>()
            val fileCopyQueue = ArrayDeque<Pair<MementoFile,MementoFolderWithFullSubtree>>()
            sourceDeque.add(sourceFolderWithFullSubtree)
            destinationDeque.add(destinationFolderWithFullSubtree)

            // Root files are copied into the destination root. addFirst leaves the copy queue in
            // reverse discovery order.
            sourceFolderWithFullSubtree.fileChildren.forEach {
                fileCopyQueue.addFirst(Pair(it, destinationFolderWithFullSubtree))
            }

            while(sourceDeque.isNotEmpty()) {
                val current = sourceDeque.removeFirst()
                val currentDestinationFolder = destinationDeque.removeFirst()
                // Child folders go to the back of the deque, so the tree is walked breadth-first
                // and parents exist before their children are created.
                sourceDeque.addAll(current.folderChildren)
                current.folderChildren.forEach { currentFolderChild ->
                    val currentFolderModifyDuringTransfer = modificationsToApply.singleOrNull {
                        it.fileItem.location.provideFileId() == currentFolderChild.mementoFolder.location.provideFileId()
                    }
                    val finalCurrentName = FileItemTransferUtil.determineName(
                        currentFolderChild.mementoFolder.name,
                        null,
                        currentFolderModifyDuringTransfer?.newName,
                        null
                    )
                    // An existing folder with the same name under this destination node is reused
                    // so that the contents merge instead of being duplicated.
                    val currentDestinationChildren = currentDestinationFolder.fileItemChildren()
                    val existingFolder = currentDestinationChildren.filterIsInstance<MementoFolder>().singleOrNull {
                        it.name == finalCurrentName
                    }
                    val createdOrMergeFolder = (existingFolder ?: currentDestinationFolder.mementoFolder.createFolder(finalCurrentName))
                    // A newly created folder gets a fresh node. A reused folder takes the node
                    // loaded from the destination tree, which must hold exactly one folder of that
                    // name or single throws.
                    val createdFolderWithFullSubtree = if (existingFolder == null) {
                        MementoFolderWithFullSubtree(createdOrMergeFolder)
                    } else {
                        currentDestinationFolder.folderChildren.single { it.mementoFolder.name == createdOrMergeFolder.name }
                    }

                    currentFolderChild.fileChildren.forEach {
                        fileCopyQueue.addFirst(Pair(it, createdFolderWithFullSubtree))
                    }

                    // Appended in the same order that sourceDeque received the children, which
                    // keeps the pairing intact.
                    destinationDeque.add(createdFolderWithFullSubtree)
                    //Update the original folder object so that next step has correct parent information
                    currentDestinationFolder.folderChildren.add(createdFolderWithFullSubtree)

                }
            }

            var totalBytesDownloaded = 0uL
            var totalBytesUploaded = 0uL
            var totalFilesCopied = 0u

            // Limits how many file copies run at the same time to ten.
            val parallelUploadSemaphore = Semaphore(10)
            // Starts locked, unlocked by the last finished upload
            val fileUploadDoneMutex = Mutex(true)

            // Counts down from the queue size, and the job that brings it to zero unlocks the
            // mutex.
            val remainingUploads = atomic(fileCopyQueue.size)

            // Guards the progress maps, counters, throttle timestamp and destination child lists
            // shared by the concurrent copy jobs.
            val progressLock = SynchronizedObject()

            val uploadedBytes = mutableMapOf<String, ULong>()
            val downloadedBytes = mutableMapOf<String, ULong>()

            // Starting at DISTANT_PAST lets the first progress call pass the throttle.
            var lastUpdate = Instant.DISTANT_PAST

            // At most one update per two seconds passes the throttle. The return inside
            // synchronized leaves updateProgress itself, because synchronized is inline. The
            // report is built in a launched coroutine from one snapshot: percentage = (completed
            // bytes + last bytes reported by running uploads) / total × 100. For example, with a
            // total of 1000, 400 bytes completed and one upload at 100, it reports 50.0.
            fun updateProgress() {
                val now = Clock.System.now()
                synchronized(progressLock) {
                    if (now - lastUpdate < 2.seconds) return // Throttle progress updates
                    lastUpdate = now
                }
                launchInSubMachineScope {
                    // One snapshot of the maps and totals, taken under the lock.
                    val (currentUploadBytesInProgress, copiedFiles, uploadedTotal) = synchronized(progressLock) {
                        Triple(uploadedBytes.values.fold(0uL) { acc, bytes -> acc + bytes }, totalFilesCopied, totalBytesUploaded)
                    }
                    val totalBytesTransferred = uploadedTotal + currentUploadBytesInProgress
                    // A total of zero, when there are no files or only empty files, is replaced by
                    // 1 so the division stays finite. totalBytes is still sent as the real value.
                    val noBytesToTransferWorkaroundSize = if (totalBytesToTransfer == 0uL) {
                        1uL
                    } else {
                        totalBytesToTransfer
                    }
                    superMachine.process(
                        TransferProgressUpdate(
                            operationId = operationId,
                            filesCopied = copiedFiles,
                            totalFiles = totalNumberOfFilesToCopy,
                            bytesCopied = uploadedTotal,
                            totalBytes = totalBytesToTransfer,
                            percentageComplete = totalBytesTransferred.toDouble() / noBytesToTransferWorkaroundSize.toDouble() * 100.0
                        )
                    )
                }
            }

            logger.debug("File copy queue size ${fileCopyQueue.size}")
            // With an empty queue no job would ever unlock the mutex, so lock() would suspend
            // forever. Waiting is therefore skipped.
            if (fileCopyQueue.size > 0) {
                val uploadJobs = fileCopyQueue.map { pair ->
                    val job = parentCoroutineScope.launch(Dispatchers.Unconfined) {
                        // Each job registers its key in both maps before waiting on the semaphore,
                        // so a queued job counts as zero bytes in progress.
                        val randomId = with(UnsecureRandomExtensions) { Random.Default.unsecureRandomUrlSafeBase64String(5) }
                        synchronized(progressLock) {
                            uploadedBytes[randomId] = 0uL
                            downloadedBytes[randomId] = 0uL
                        }
                        parallelUploadSemaphore.acquire()
                        // The callback stores the latest byte value under this job's key: false
                        // marks download progress and true marks upload progress.
                        val copyResult = parallelizableCopyFile(pair.first,
                            pair.second.mementoFolder,
                            modificationsToApply
                        ) { ioChange, bytes ->
                            synchronized(progressLock) {
                                if (!ioChange) {
                                    downloadedBytes[randomId] = bytes
                                } else {
                                    uploadedBytes[randomId] = bytes
                                }
                            }
                            updateProgress()
                        }
                        // On completion, the in-progress entries are replaced by the file's
                        // declared size in both totals. The copied file is also added to its
                        // destination node so the tree reflects it.
                        synchronized(progressLock) {
                            uploadedBytes.remove(randomId)
                            downloadedBytes.remove(randomId)
                            totalFilesCopied += 1u
                            totalBytesDownloaded += copyResult.first
                            totalBytesUploaded += copyResult.first
                            pair.second.fileChildren.add(copyResult.second)
                        }
                        updateProgress()
                        // The count is decremented before the permit is released. Only the job
                        // that reads zero unlocks the mutex, so the mutex is unlocked once.
                        val currentRemainingUploads = remainingUploads.decrementAndGet()
                        parallelUploadSemaphore.release()
                        logger.debug("Remaining uploads after paralel upload semaphore release $remainingUploads")
                        if (currentRemainingUploads == 0) {
                            fileUploadDoneMutex.unlock()
                        }
                    }
                    Pair(pair.first, job)
                }
                // Suspends until the last copy job unlocks the mutex.
                fileUploadDoneMutex.lock()
            }
            logger.debug("Upload done")


            // A final unthrottled update marks the whole transfer as complete.
            superMachine.process(
                TransferProgressUpdate(
                    operationId = operationId,
                    filesCopied = totalFilesCopied,
                    totalFiles = totalNumberOfFilesToCopy,
                    bytesCopied = totalBytesUploaded,
                    totalBytes = totalBytesToTransfer,
                    percentageComplete = 100.0
                )
            )
            logger.debug("Total number of files $totalNumberOfFilesToCopy")
            logger.debug("Total bytes $totalBytesToTransfer")
        }
    }

    // Only the folder branch reaches this point, and it returns the destination folder looked up
    // by its final name.
    return destinationFolder.getFolder(finalName)
}

/**
 * Copies one file into target. Renaming and overwriting happen only through a ModifyDuringTransfer
 * entry whose file id matches the source. Download progress is forwarded as progress(false, bytes)
 * and upload progress as progress(true, bytes). Returns the source's declared size together with
 * the uploaded file.
 */
suspend fun UserFileStorageSubMachine.parallelizableCopyFile(
    source: MementoFile,
    target: MementoFolder,
    modificationsToApply: Set<ModifyDuringTransfer>,
    progress: (ioChange: Boolean, bytes: ULong) -> Unit): Pair<ULong, MementoFile> {
    val currentFileCopyModifyDuringTransfer = modificationsToApply.singleOrNull {
        it.fileItem.location.provideFileId() == source.location.provideFileId()
    }
    val finalFileName = FileItemTransferUtil.determineName(
        source.name,
        null,
        currentFileCopyModifyDuringTransfer?.newName,
        null
    )
    // File and folder names are wrapped in confidential before they are logged.
    logger.debug("Copying ${confidential(source.name)} to ${confidential(target.name)}")

    val buffer = source.startDownloadAndGetSource { _, bytes ->
        progress(false, bytes)
    }
    val hashAndAlgorithm = source.fileHashAndAlgorithm
    logger.debug("Copy file started")
    var bytesCopied = 0uL
    // Google app files get their export extension appended, e.g. finalFileName "Notes" with
    // exportExtension "pdf" becomes "Notes.pdf". All other files keep the final name.
    val theMostFinalNameSoFar = if (source.location is GoogleDriveFileLocation) {
        val googleDriveFileLocation = source.location as GoogleDriveFileLocation
        if (googleDriveFileLocation.fileIsGoogleAppFile) {
            "$finalFileName.${googleDriveFileLocation.exportExtension}"
        } else {
            finalFileName
        }
    } else {
        finalFileName
    }

    val copiedFile = target.uploadFile(
        name = theMostFinalNameSoFar,
        source = buffer,
        fileSize = source.size,
        overwrite = currentFileCopyModifyDuringTransfer?.overwrite ?: false,
        expectedSourceHashAndAlgorithm = hashAndAlgorithm
    ) { bytes ->
        progress(true, bytes)
        bytesCopied += bytes
    }
    logger.debug("Copy file ended")
    // The declared source size is returned rather than a count of uploaded bytes, so the caller's
    // byte totals follow source.size.
    return Pair(source.size, copiedFile)
}
