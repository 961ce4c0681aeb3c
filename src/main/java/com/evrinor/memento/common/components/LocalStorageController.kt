/*
 * Implements StorageController on the local file system, wrapping java.io.File entries as
 * MementoFile and MementoFolder items whose LocalDriveFileLocation holds the absolute path as both
 * path and file id, so later calls rebuild a File from provideFileId(). Uploads and updates stream
 * chunks from an OkioTransferSource into a FileOutputStream, optionally hash them, and delete the
 * result on a hash mismatch. Copy and move recurse through folders and merge into a same-named
 * destination folder; a folder move ends by deleting the source tree. Delete uses the system trash
 * with a Linux fallback, and the check methods gather problems using the OS-specific NamingRules
 * checker.
 */
package com.evrinor.memento.common.components

import com.evrinor.common.deployment.confidential
import com.evrinor.memento.common.components.file_validation.DefaultCheckers
import com.evrinor.memento.common.components.file_validation.FileNameProblemException
import com.evrinor.memento.common.components.file_validation.FileOperationProblem
import com.evrinor.memento.common.components.file_validation.NameNotUniqueException
import com.evrinor.memento.common.components.file_validation.NameRuleChecker
import com.evrinor.memento.common.components.file_validation.SupportedPlatforms
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.model.FileHashAndAlgorithm
import com.evrinor.memento.common.model.SourceAndCalculatedHashesNotMatchingException
import com.evrinor.memento.common.model.files.FileTransferStep
import com.evrinor.memento.common.model.files.LocalDriveFileLocation
import com.evrinor.memento.common.model.files.MementoDrive
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.MementoFolderWithFullSubtree
import com.evrinor.memento.common.model.files.MementoSharedRoot
import com.evrinor.memento.common.model.files.MementoStorageInformation
import com.evrinor.memento.common.model.files.ModifyDuringTransfer
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import com.evrinor.memento.common.util.FileItemTransferUtil
import com.evrinor.memento.common.util.OkioTransferChannel
import com.evrinor.memento.common.util.OkioTransferSource
import com.evrinor.utils.JvmOperatingSystem
import com.evrinor.utils.SupportedOperatingSystems
import com.evrinor.utils.PlatformInformation.jvmOperatingSystem
import com.evrinor.utils.logging.LoggerFactory
import com.sun.jna.Platform
import com.sun.jna.platform.FileUtils
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.FileSystems
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.SimpleFileVisitor
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.BasicFileAttributes
import kotlin.io.path.absolutePathString
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Stamps storageId into each item it creates. It uses localDrive.name, made absolute, as the
 * personal root folder and as the drive id of items built by getMementoFileFromJvmFile and of
 * files in listFiles.
 */
class LocalStorageController(
    override val storageId: String,
    val localDrive: LocalDrive,
) : StorageController {
    /**
     * Read-only alias that returns the constructor's localDrive; getStorageInfoBlocking appends
     * its name to the display name.
     */
    val drive: LocalDrive
        get() {
            return localDrive
        }

    /**
     * Guard that most public operations call first. Any location other than LocalDriveFileLocation
     * throws RuntimeException, which lets the callers cast location to LocalDriveFileLocation
     * afterwards without a ClassCastException.
     */
    private fun assertIsLocalFileItem(fileItem: MementoFileItem) {
        if (fileItem.location is LocalDriveFileLocation) {
            return
        } else {
            throw RuntimeException("Requested LocalDrive operation with non local drive file! Location data: ${fileItem.location}")
        }
    }

    private fun getRootPathOfDriveWhereUserHomeIs(): Path {
        val userHome = System.getProperty("user.home")
        var tempFile = File(userHome)
        while (tempFile.parentFile != null) {
            tempFile = tempFile.parentFile
        }
        return tempFile.toPath()
    }

    /**
     * Reports the capacity of the volume under the first root directory of the default file
     * system, not of localDrive. usedSize is total minus usable space: 500 GB total and 120 GB
     * usable give 380 GB used. Usable space counts only what this JVM may write, so reserved
     * blocks show up as used. Deleted-item size is zero and the item is marked non-remote.
     */
    override suspend fun getStorageInfo(): MementoStorageInformation {
        val userHome = System.getProperty("user.home")
        var tempFile = File(userHome)
        while (tempFile.parentFile != null) {
            tempFile = tempFile.parentFile
        }

        // On systems with several roots this picks whichever root the file system lists first, so
        // the figures describe that one volume.
        val rootPath = FileSystems.getDefault()
            .rootDirectories
            .first()

        // getFileStore is a plain blocking call; runBlocking runs it on the current thread and
        // returns the FileStore.
        val storeInfo = runBlocking {
            Files.getFileStore(rootPath)
        }
        val totalSpace = storeInfo.totalSpace.toULong()
        val usableSpace = storeInfo.usableSpace.toULong()
        logger.debug("totalSpace $totalSpace")
        logger.debug("usableSpace $usableSpace")

        return MementoStorageInformation(
            displayName = MementoStrings.mementoFileBrowserScreenStrings.localStorage,
            supportedStorageProviderType = SupportedStorageProviderType.LOCAL,
            totalSize = totalSpace,
            usedSize = totalSpace - usableSpace,
            sizeUsedByDeletedItems = 0u,
            isRemote = false,
        )
    }

    /**
     * Non-suspending twin of getStorageInfo, with the same volume and the same arithmetic. It
     * differs only in the display name, which gets a space and the drive name appended, e.g. the
     * local-storage label followed by C:\.
     */
    fun getStorageInfoBlocking(): MementoStorageInformation {
        val userHome = System.getProperty("user.home")
        var tempFile = File(userHome)
        while (tempFile.parentFile != null) {
            tempFile = tempFile.parentFile
        }

        val rootPath = FileSystems.getDefault()
            .rootDirectories
            .first()

        val storeInfo = runBlocking {
            Files.getFileStore(rootPath)
        }
        val totalSpace = storeInfo.totalSpace.toULong()
        val usableSpace = storeInfo.usableSpace.toULong()
        logger.debug("totalSpace $totalSpace")
        logger.debug("usableSpace $usableSpace")

        return MementoStorageInformation(
            displayName = MementoStrings.mementoFileBrowserScreenStrings.localStorage + " " + drive.name,
            supportedStorageProviderType = SupportedStorageProviderType.LOCAL,
            totalSize = totalSpace,
            usedSize = totalSpace - usableSpace,
            sizeUsedByDeletedItems = 0u,
            isRemote = false,
        )
    }

    /**
     * Creates one MementoDrive per File.listRoots entry, with the root's string as both id and
     * display name. This gives a single / on Linux, or C:\ and D:\ on Windows.
     */
    override suspend fun getDriveList(): List<MementoDrive> {
        val files = File.listRoots()
        return files.map {
            MementoDrive(this, it.toString(), it.toString())
        }
    }

    /**
     * Checks os.name first: an exact Linux, or a name starting with Windows or Mac, is accepted,
     * and anything else throws before the folder is built. The folder then takes the absolute form
     * of localDrive.name as name, drive id, path and file id, and has no parent. Its name is what
     * listFiles and getMementoFileFromJvmFile use as driveId.
     */
    override suspend fun getPersonalRootFolder(): MementoFolder {
        val osName = System.getProperty("os.name")
        val os = when {
            osName == "Linux" -> SupportedOperatingSystems.LINUX
            osName.startsWith("Windows") -> SupportedOperatingSystems.WINDOWS
            osName.startsWith("Mac") -> SupportedOperatingSystems.MAC_OS
            else -> throw RuntimeException("Unsupported os")
        }
        // toAbsolutePath resolves a relative localDrive.name against the process working
        // directory.
        val rootPath = File(localDrive.name).toPath()
        return MementoFolder(
            storageControllerId = storageId,
            storageController = this,
            name = rootPath.toAbsolutePath().toString(),
            location = LocalDriveFileLocation(
                driveId = rootPath.toAbsolutePath().toString(),
                path = rootPath.toAbsolutePath().toString(),
                fileId = rootPath.toAbsolutePath().toString()
            ),
            parent = null,
            isShared = false,
            lastTouched = Instant.fromEpochMilliseconds(rootPath.toFile().lastModified()),
            isHidden = rootPath.toFile().isHidden,
        )
    }

    /**
     * Builds a parentless folder for the root component of the drive id, e.g. C:\Users gives C:\
     * and /home gives /. lastTouched comes from parsing the ISO-8601 text of
     * Files.getLastModifiedTime, read on Dispatchers.IO, and isHidden is fixed to false. A drive
     * id with no root component makes root null, so the following toAbsolutePath call throws.
     */
    override suspend fun getRootFolder(mementoDrive: MementoDrive): MementoFolder {
        val rootPath = Paths.get(mementoDrive.driveId).root
        return MementoFolder(
            storageControllerId = storageId,
            storageController = this,
            name = rootPath.toAbsolutePath().toString(),
            location = LocalDriveFileLocation(
                driveId = rootPath.toAbsolutePath().toString(),
                path = rootPath.toAbsolutePath().toString(),
                fileId = rootPath.toAbsolutePath().toString()
            ),
            parent = null,
            isShared = false,
            lastTouched = Instant.parse(withContext(Dispatchers.IO) { Files.getLastModifiedTime(rootPath) }.toString()),
            isHidden = false,
        )
    }

    /**
     * Sharing has no local counterpart, so every call throws.
     */
    override suspend fun getSharedRootFolder(): MementoSharedRoot {
        throw RuntimeException("Local storage does not support sharing")
    }

    /**
     * Lists the direct children of the folder's path in File.listFiles order, which the JDK does
     * not sort. Regular files become MementoFile, with size from Files.size and driveId from
     * getPersonalRootFolder().name, the absolute form. Everything else becomes MementoFolder with
     * driveId set to localDrive.name as given, so the two agree only when that name is already
     * absolute. Each child gets the passed folder as parent.
     */
    override suspend fun listFiles(folder: MementoFolder): List<MementoFileItem> {
        assertIsLocalFileItem(folder)
        val osFolder = File(folder.location.provideFileId())
        // listFiles returns null when the path is not a directory or cannot be read; both cases
        // give an empty list instead of an error.
        val list = osFolder.listFiles() ?: return emptyList()
        val destination: MutableList<MementoFileItem> = mutableListOf()
        list.forEach { jvmFile ->
            val mementoFileItem =
            if (jvmFile.isFile) {
                // getPersonalRootFolder is evaluated again for every file, which re-checks os.name
                // and re-reads the root's attributes each time.
                MementoFile(
                    storageControllerId = storageId,
                    storageController = this,
                    name = jvmFile.name,
                    size = Files.size(jvmFile.toPath()).toULong(),
                    location = LocalDriveFileLocation(
                        driveId = getPersonalRootFolder().name,
                        path = jvmFile.absolutePath,
                        fileId = jvmFile.absolutePath
                    ),
                    parent = folder,
                    lastTouched = Instant.fromEpochMilliseconds(jvmFile.lastModified()),
                    isHidden = jvmFile.isHidden
                )
            } else {
                MementoFolder(
                    storageControllerId = storageId,
                    storageController = this,
                    name = jvmFile.name,
                    location = LocalDriveFileLocation(
                        driveId = localDrive.name,
                        path = jvmFile.absolutePath,
                        fileId = jvmFile.absolutePath
                    ),
                    parent = folder,
                    isShared = false,
                    lastTouched = Instant.fromEpochMilliseconds(jvmFile.lastModified()),
                    isHidden = jvmFile.isHidden,
                )
            }

            destination.add(mementoFileItem)
        }

        return destination
    }

    /**
     * Rejects sizes above Long.MAX_VALUE. It then requires the target, built as the parent's file
     * id plus a slash plus name, to be absent unless overwrite is set; otherwise
     * kotlin.io.FileAlreadyExistsException is thrown. The returned item reports fileSize rather
     * than a count of written bytes, and uses the current time as lastTouched.
     */
    override suspend fun uploadFile(
        parent: MementoFolder,
        name: String,
        source: OkioTransferSource,
        fileSize: ULong,
        overwrite: Boolean,
        expectedSourceHashAndAlgorithm: FileHashAndAlgorithm?,
        progress: suspend (ULong) -> Unit,
    ): MementoFile {
        assertIsLocalFileItem(parent)
        if (fileSize > Long.MAX_VALUE.toULong()) {
            //TODO this should be reported to user
            throw RuntimeException("Unsupported size")
        }
        val localParentLocation = (parent.location as LocalDriveFileLocation)
        val localFile = File(localParentLocation.provideFileId() + "/" + name)
        // Equivalent to !exists || overwrite; the nested check only adds a debug log when an
        // existing file is replaced.
        if (!localFile.exists() || (localFile.exists() && overwrite)) {
            if (localFile.exists() && overwrite) {
                logger.debug("Overwriting")
            }
            // UploadFileExceptionCaught runs on Dispatchers.IO and hands back a throwable or null.
            // A non-null result is rethrown here, before the output stream is opened.
            val exceptionCaught = withContext(Dispatchers.IO) {
                UploadFileExceptionCaught(localFile)()
            }
            if (exceptionCaught != null) {
                throw exceptionCaught
            }
        } else {
            throw FileAlreadyExistsException(localFile)
        }
        // FileOutputStream creates the file or truncates an existing one. With overwrite, the old
        // content is gone from this point on, even if the transfer later fails.
        val bufferedOutput = BufferedOutputStream(FileOutputStream(localFile))

        // Hashing happens only when an expected hash with an algorithm factory was supplied.
        // Otherwise sourceHashAlgorithm stays null and the per-chunk update is skipped.
        var sourceHashAlgorithm = expectedSourceHashAndAlgorithm?.storageHashAlgorithmFactory?.provideAlgorithm()
        var sentSoFar = 0L

        // Starting at DISTANT_PAST makes the first chunk pass the 50 ms test, so the first
        // progress call comes right after the first write.
        var lastReportAt: Instant = Instant.DISTANT_PAST
        var previousSendSoFar = 0L
        // use closes the buffered stream, and with it the file, once handleBytesReceived returns
        // or throws. Each chunk passed to the lambda is written and flushed, fed to the hash when
        // one exists, and added to sentSoFar.
        bufferedOutput.use { source.handleBytesReceived(fileSize) { bytes ->
            bufferedOutput.write(bytes)
            bufferedOutput.flush()
            sourceHashAlgorithm?.update(bytes.asUByteArray())
            sentSoFar += bytes.size

            val now = Clock.System.now()

            // Update every 50ms if we have data or when done
            if (now - lastReportAt > 50.milliseconds || sentSoFar == previousSendSoFar) {
                progress.invoke(sentSoFar.toULong())
                lastReportAt = now
                previousSendSoFar = sentSoFar
            }
        } }

        // contentEquals on nullable arrays treats two nulls as equal, so with no expected hash the
        // check passes. With an expected hash but no algorithm factory, the calculated hash is
        // null and the check fails. Any mismatch deletes the written file before throwing.
        val calculatedSourceHash = sourceHashAlgorithm?.finalize()
        val expectedHash = expectedSourceHashAndAlgorithm?.hash?.data
        if (!expectedHash.contentEquals(calculatedSourceHash)) {
            localFile.delete()
            throw SourceAndCalculatedHashesNotMatchingException()
        }

        // driveId is carried over from the parent's location rather than recomputed.
        return MementoFile(
            storageControllerId = storageId,
            storageController = this,
            name = name,
            size = fileSize,
            location = LocalDriveFileLocation(
                driveId = (parent.location as LocalDriveFileLocation).provideDriveId(),
                path = localFile.absolutePath,
                fileId = localFile.absolutePath
            ),
            parent = parent,
            lastTouched = Clock.System.now(),
            isHidden = localFile.isHidden
        )

    }

    /**
     * Validates the name and its uniqueness first, so invalid or clashing names throw
     * FileNameProblemException or NameNotUniqueException before the disk is touched. The Boolean
     * from mkdir is not checked; toMementoFolder throws a RuntimeException when no directory
     * exists at the path afterwards. The catch rethrows the same IOException unchanged.
     */
    override suspend fun createFolder(name: String, parentFolder: MementoFolder): MementoFolder {
        assertIsLocalFileItem(parentFolder)
        checkIfCreateOrRenameIsPossible(name, parentFolder, null)
        val folderToCreate = File((parentFolder.location).provideFileId() + "/" + name)

        //In our create methods we assume the folder is created by this call
        try {
            folderToCreate.mkdir()
            return folderToCreate.toMementoFolder(parentFolder)
        } catch (exception: IOException) {
            throw exception
        }
    }

    /**
     * Lists the whole parent and picks the single MementoFile whose name is exactly equal,
     * case-sensitive. No match, or only a folder of that name, throws
     * FileItemDoesNotExistException.
     */
    override suspend fun getFile(parentFolder: MementoFolder, fileName: String): MementoFile {
        assertIsLocalFileItem(parentFolder)
        val folderContents = listFiles(parentFolder)
        return (folderContents.singleOrNull { it.name == fileName && it is MementoFile }
            ?: throw AccountCommunicatorExceptions.FileItemDoesNotExistException()) as MementoFile
    }

    /**
     * Opens the FileInputStream before returning, so a missing or unreadable file throws
     * FileNotFoundException to the caller right away. The copy itself runs as a coroutine launched
     * in the channel's own scope with an 8192-byte buffer. The channel is returned while it is
     * still being filled.
     */
    override suspend fun getFileData(
        file: MementoFile,
        progress: (FileTransferStep, ULong) -> Unit,
    ): OkioTransferSource {
        assertIsLocalFileItem(file)
        val sourceChannel = OkioTransferChannel()
        val source = Path.of((file.location as LocalDriveFileLocation).provideFileId())
        val bufferSize = DEFAULT_BUFFER_SIZE
        val buffer = ByteArray(bufferSize)
        val inputStream = FileInputStream(source.toFile())
        sourceChannel.coroutineScope.launch {
            copyFileData(inputStream, buffer, sourceChannel, progress)
        }
        return sourceChannel
    }

    /**
     * Same lookup as getFile but for folders: an exact-name match among the listed MementoFolder
     * children, otherwise FileItemDoesNotExistException.
     */
    override suspend fun getFolder(parentFolder: MementoFolder, folderName: String): MementoFolder {
        assertIsLocalFileItem(parentFolder)
        return listFiles(parentFolder)
            .singleOrNull { it.name == folderName && it is MementoFolder } as MementoFolder?
            ?: throw AccountCommunicatorExceptions.FileItemDoesNotExistException()
    }

    /**
     * Overwrites an existing file in place. The size limit and the existence check run first; a
     * missing file throws FileNotFoundException with the path wrapped by confidential. Writing,
     * hashing and progress follow the same scheme as uploadFile. Because the FileOutputStream
     * truncates before any bytes arrive, a hash mismatch deletes the file and leaves neither old
     * nor new content.
     */
    override suspend fun updateFile(
        file: MementoFile,
        newData: OkioTransferSource,
        newFileSize: ULong,
        expectedSourceHashAndAlgorithm: FileHashAndAlgorithm?,
        progress: (ULong) -> Unit,
    ): MementoFile {
        assertIsLocalFileItem(file)

        val path = Path.of((file.location as LocalDriveFileLocation).provideFileId())
        val localFile = File(path.absolutePathString())
        if (newFileSize > Long.MAX_VALUE.toULong()) {
            //TODO this should be reported to user
            throw RuntimeException("Unsupported size")
        }
        // createNewFile returns false for an existing file instead of throwing, so the try
        // normally changes nothing. Only if it throws is the file deleted and created again empty.
        if (localFile.exists()) {
            try {

                localFile.createNewFile()
            } catch (e: Exception) {
                localFile.delete()
                localFile.createNewFile()
            }
        } else {
            throw FileNotFoundException("File does not exist: ${confidential(localFile.absolutePath)}")
        }

        var sentSoFar = 0L

        var lastReportAt: Instant = Instant.DISTANT_PAST
        var previousSendSoFar = 0L

        val bufferedOutput = BufferedOutputStream(FileOutputStream(localFile))
        var sourceHashAlgorithm = expectedSourceHashAndAlgorithm?.storageHashAlgorithmFactory?.provideAlgorithm()

        bufferedOutput.use { newData.handleBytesReceived(newFileSize) { bytes ->
            bufferedOutput.write(bytes)
            bufferedOutput.flush()
            sourceHashAlgorithm?.update(bytes.asUByteArray())
            sentSoFar += bytes.size

            val now = Clock.System.now()

            // Update every 50ms if we have data or when done
            if (now - lastReportAt > 50.milliseconds || sentSoFar == previousSendSoFar) {
                progress.invoke(sentSoFar.toULong())
                lastReportAt = now
                previousSendSoFar = sentSoFar
            }
        } }

        val calculatedSourceHash = sourceHashAlgorithm?.finalize()
        val expectedHash = expectedSourceHashAndAlgorithm?.hash?.data
        if (!expectedHash.contentEquals(calculatedSourceHash)) {
            localFile.delete()
            throw SourceAndCalculatedHashesNotMatchingException()
        }
        // Only size changes in the returned item. lastTouched, location and the other fields keep
        // their old values.
        return file.copy(
            size = newFileSize
        )
    }

    /**
     * With permanentDelete the item is removed outright; otherwise it goes to the trash through
     * JNA FileUtils. An IOException from moveToTrash leads to the Linux fallback; on other
     * platforms deleted stays false and a RuntimeException follows. Exceptions other than
     * IOException propagate directly.
     */
    override suspend fun delete(fileItem: MementoFileItem, permanentDelete: Boolean) {
        if (permanentDelete) {
            permanentlyDelete(fileItem)
        } else {
            assertIsLocalFileItem(fileItem)
            val fileToDelete = File(fileItem.location.provideFileId())
            var deleted = false
            try {
                FileUtils.getInstance().moveToTrash(fileToDelete)
                deleted = true
            } catch (exception: IOException) {
                logger.warn("File utils couldn't move to trash, we'll make our own trash on linux otherwise fail!.")
                exception.printStackTrace()

                // On Linux, fall back to copying into the user's trash folder and deleting the original
                if (Platform.isLinux()) {
                    val userHomeFolder = System.getProperty("user.home")
                    // The fallback targets the XDG trash files directory under the home folder and
                    // creates it if needed. The copy is named after the original plus a dash and
                    // the current epoch seconds, e.g. report.txt-<seconds>, so same-named items
                    // deleted in different seconds do not collide.
                    val trashFolder = File("$userHomeFolder/.local/share/Trash/files/")
                    trashFolder.mkdirs()
                    val fileToDeletePath = fileToDelete.toPath()
                    val pathToTrash =
                        Path.of(trashFolder.absolutePath + "/" + fileToDelete.name + "-" + Clock.System.now().epochSeconds)
                    // For a directory, Files.copy creates only an empty directory at the target;
                    // the walk then recreates subdirectories and copies each file by its path
                    // relative to the source. For a plain file the walk visits just that file,
                    // whose relative path is empty, so it is copied onto pathToTrash a second
                    // time.
                    Files.copy(fileToDeletePath, pathToTrash, StandardCopyOption.REPLACE_EXISTING)
                    Files.walkFileTree(fileToDeletePath, object : SimpleFileVisitor<Path>() {
                        override fun preVisitDirectory(dir: Path, attrs: BasicFileAttributes): FileVisitResult {
                            Files.createDirectories(pathToTrash.resolve(fileToDeletePath.relativize(dir)))
                            return FileVisitResult.CONTINUE
                        }

                        override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
                            Files.copy(
                                file,
                                pathToTrash.resolve(fileToDeletePath.relativize(file)),
                                StandardCopyOption.REPLACE_EXISTING
                            )
                            return FileVisitResult.CONTINUE
                        }
                    })
                    // The original is removed only after the whole copy has finished. An exception
                    // during copying leaves the original in place and propagates.
                    fileToDelete.deleteRecursively()
                    deleted = true
                }
            }

            if (!deleted) {
                //TODO Report that error
                throw RuntimeException("File could not be deleted ${confidential(fileToDelete.absolutePath)}")
            }
        }
    }

    /**
     * Files use File.delete and folders use Kotlin's deleteRecursively, which can leave part of
     * the tree behind and then returns false. A false result from either throws a RuntimeException
     * with the path wrapped by confidential.
     */
    private fun permanentlyDelete(fileItem: MementoFileItem) {
        assertIsLocalFileItem(fileItem)
        val fileToDelete = File(fileItem.location.provideFileId())
        val deleted = when (fileItem) {
            is MementoFile -> fileToDelete.delete()
            else -> fileToDelete.deleteRecursively()
        }
        if (!deleted) {
            //TODO Report that error
            throw RuntimeException("File could not be deleted ${confidential(fileToDelete.absolutePath)}")
        }
    }

    /**
     * Copies one item into destinationFolder. A ModifyDuringTransfer entry applies only when
     * exactly one entry has the source's file id, since singleOrNull returns null for none or
     * several; giving a name both as newName and in that entry throws. Files use File.copyTo,
     * which throws when the target exists and finalOverwrite is false. Folders merge into an
     * existing child named exactly finalName, or are created via createFolder.
     */
    private suspend fun recursiveCopy(
        sourceFileItem: MementoFileItem,
        destinationFolder: MementoFolder,
        stopAtFileId: String,
        newName: String? = null,
        overwrite: Boolean = false,
        modificationsToApply: Set<ModifyDuringTransfer> = setOf(),
    ): MementoFileItem {
        val sourceId = sourceFileItem.location.provideFileId()

        val modifyDuringTransfer =
            modificationsToApply.singleOrNull { it.fileItem.location.provideFileId() == sourceFileItem.location.provideFileId() }

        if (newName != null && modifyDuringTransfer?.newName != null) {
            throw RuntimeException("Both newName and modifyDuringTransfer.newName are present")
        }

        val finalName = FileItemTransferUtil.determineName(
            sourceFileItem.name,
            newName,
            modifyDuringTransfer?.newName,
            sourceFileItem.location.additionalExportExtension(),
        )

        // Elvis binds tighter than ||, so this reads overwrite || (the entry's overwrite, or false
        // without an entry).
        val finalOverwrite = overwrite || modifyDuringTransfer?.overwrite ?: false

        return when (sourceFileItem) {
            is MementoFile -> {
                val sourceJvmFile = File((sourceFileItem.location as LocalDriveFileLocation).provideFileId())
                val targetJvmFile = File(
                    (destinationFolder.location as LocalDriveFileLocation).provideFileId(),
                    finalName
                )
                logger.debug("Copied FILE " + sourceJvmFile + " to " + targetJvmFile)
                sourceJvmFile.copyTo(targetJvmFile, finalOverwrite).toMementoFile(destinationFolder)
            }

            is MementoFolder -> {
                val destinationChildren = destinationFolder.listFileItems()
                val potentialMergeFolder = destinationChildren.filterIsInstance<MementoFolder>()
                    .singleOrNull { it.name == finalName }
                val newDestinationOrMergeFolder = potentialMergeFolder ?: createFolder(finalName, destinationFolder)

                val children = sourceFileItem.listFileItems()

                // Nested items always get newName null and overwrite false, so the caller's
                // overwrite covers only the top item. A nested item can still be renamed or
                // overwritten through its own ModifyDuringTransfer entry.
                children.forEach {
                    if (it is MementoFile) {
                        copyFileItem(
                            sourceFileItem = it,
                            destinationFolder = newDestinationOrMergeFolder,
                            newName = null,
                            overwrite = false,
                            modificationsToApply = modificationsToApply,
                            progress = {}
                        )
                    } else if (it is MementoFolder) {
                        // Subfolders are skipped when the folder being copied is the top-level
                        // destination named by stopAtFileId. Example: copying /a into /a/b creates
                        // /a/b/a. When the walk reaches /a/b, it creates /a/b/a/b but does not
                        // descend into the subfolders of /a/b, one of which is now the new /a/b/a.
                        // The files of /a/b are still copied.
                        if (sourceId != stopAtFileId) {
                            recursiveCopy(
                                sourceFileItem = it,
                                destinationFolder = newDestinationOrMergeFolder,
                                stopAtFileId = stopAtFileId,
                                newName = null,
                                overwrite = false,
                                modificationsToApply = modificationsToApply
                            )
                        }
                    }
                }

                newDestinationOrMergeFolder
            }
        }
    }


    /**
     * Public entry for copies. It checks that both items are local, then starts recursiveCopy with
     * the destination folder's own file id as stopAtFileId, which limits descent when the
     * destination lies inside the copied folder.
     */
    override suspend fun copyFileItem(
        sourceFileItem: MementoFileItem,
        destinationFolder: MementoFolder,
        newName: String?,
        overwrite: Boolean,
        modificationsToApply: Set<ModifyDuringTransfer>,
        progress: suspend (ULong) -> Unit,
    ): MementoFileItem {
        assertIsLocalFileItem(sourceFileItem)
        assertIsLocalFileItem(destinationFolder)
        val result = recursiveCopy(
            sourceFileItem,
            destinationFolder,
            (destinationFolder.location as LocalDriveFileLocation).provideFileId(),
            newName,
            overwrite,
            modificationsToApply
        )
        return result
    }

    /**
     * Mirror of recursiveCopy for moves, with the same ModifyDuringTransfer lookup, name rule and
     * overwrite rule. Files use Files.move, which without REPLACE_EXISTING throws
     * java.nio.file.FileAlreadyExistsException for an existing target. A folder is not renamed in
     * one step: its files move one by one via moveFileItem, its subfolders recurse, and the source
     * folder is then removed.
     */
    private suspend fun recursiveMove(
        sourceFileItem: MementoFileItem,
        destinationFolder: MementoFolder,
        stopAtFileId: String,
        newName: String? = null,
        overwrite: Boolean = false,
        modificationsToApply: Set<ModifyDuringTransfer> = setOf(),
    ): MementoFileItem {
        val sourceId = sourceFileItem.location.provideFileId()

        val modifyDuringTransfer =
            modificationsToApply.singleOrNull { it.fileItem.location.provideFileId() == sourceFileItem.location.provideFileId() }

        if (newName != null && modifyDuringTransfer?.newName != null) {
            throw RuntimeException("Both newName and modifyDuringTransfer.newName are present")
        }

        val finalName = FileItemTransferUtil.determineName(
            sourceFileItem.name,
            newName,
            modifyDuringTransfer?.newName,
            sourceFileItem.location.additionalExportExtension(),
        )

        val finalOverwrite = overwrite || modifyDuringTransfer?.overwrite ?: false

        return when (sourceFileItem) {
            is MementoFile -> {
                val sourceJvmFile = File((sourceFileItem.location as LocalDriveFileLocation).provideFileId())
                val targetJvmFile = File(
                    (destinationFolder.location as LocalDriveFileLocation).provideFileId(),
                    finalName
                )
                logger.debug("Moved FILE " + sourceJvmFile + " to " + targetJvmFile)
                if (finalOverwrite) {
                    Files.move(
                        sourceJvmFile.toPath(),
                        targetJvmFile.toPath(),
                        StandardCopyOption.REPLACE_EXISTING
                    )
                } else {
                    Files.move(sourceJvmFile.toPath(), targetJvmFile.toPath())
                }
                targetJvmFile.toMementoFile(destinationFolder)
            }

            is MementoFolder -> {
                val destinationChildren = destinationFolder.listFileItems()
                val potentialMergeFolder = destinationChildren.filterIsInstance<MementoFolder>()
                    .singleOrNull { it.name == finalName }
                val newDestinationOrMergeFolder = potentialMergeFolder ?: createFolder(finalName, destinationFolder)

                val children = sourceFileItem.listFileItems()

                children.forEach {
                    if (it is MementoFile) {
                        moveFileItem(
                            sourceFileItem = it,
                            destinationFolder = newDestinationOrMergeFolder,
                            newName = null,
                            overwrite = false,
                            modificationsToApply = modificationsToApply,
                            progress = {}
                        )
                    } else if (it is MementoFolder) {
                        if (sourceId != stopAtFileId) {
                            recursiveMove(
                                sourceFileItem = it,
                                destinationFolder = newDestinationOrMergeFolder,
                                stopAtFileId = stopAtFileId,
                                newName = null,
                                overwrite = false,
                                modificationsToApply = modificationsToApply
                            )
                        }
                    }
                }
                // Runs only after all children were handled. Whatever is still inside the source
                // at this point, including subfolders skipped by the stopAtFileId check, is
                // deleted rather than moved. If deleteRecursively reports failure this throws, and
                // the children already moved stay in the destination.
                permanentlyDelete(sourceFileItem)
                newDestinationOrMergeFolder
            }
        }
    }

    /**
     * Rejects moving a folder into itself or below itself before anything is touched.
     * Path.startsWith compares whole name elements, so moving /data/a into /data/a/sub throws
     * while moving it into /data/ab is allowed. Files are not checked this way. recursiveMove then
     * starts with the destination's file id as stopAtFileId.
     */
    override suspend fun moveFileItem(
        sourceFileItem: MementoFileItem,
        destinationFolder: MementoFolder,
        newName: String?,
        overwrite: Boolean,
        modificationsToApply: Set<ModifyDuringTransfer>,
        progress: suspend (ULong) -> Unit,
    ): MementoFileItem {
        assertIsLocalFileItem(sourceFileItem)
        assertIsLocalFileItem(destinationFolder)
        if (sourceFileItem is MementoFolder &&
            Path.of(destinationFolder.location.provideFileId()).startsWith(Path.of(sourceFileItem.location.provideFileId()))
        ) {
            throw RuntimeException("A folder cannot be moved into itself or one of its subfolders")
        }
        val result = recursiveMove(
            sourceFileItem,
            destinationFolder,
            (destinationFolder.location as LocalDriveFileLocation).provideFileId(),
            newName,
            overwrite,
            modificationsToApply
        )
        return result
    }

    /**
     * Requires a parent; a parentless root item fails on the non-null assertion. Validation gets
     * the item itself as source. Files.move then renames it within the same directory without
     * REPLACE_EXISTING, so an existing sibling of that name makes the move throw. The returned
     * item is rebuilt from disk under the original parent, with the new path as its file id.
     */
    override suspend fun rename(fileItem: MementoFileItem, newName: String): MementoFileItem {
        assertIsLocalFileItem(fileItem)
        val parent = fileItem.parent!!
        checkIfCreateOrRenameIsPossible(newName, parent, fileItem)
        val filePath = Path.of(fileItem.location.provideFileId())
        val newFilePath = Files.move(filePath, filePath.resolveSibling(newName))
        // Files.move returns the target path; this extra existence test turns an unexpectedly
        // missing target into a RuntimeException naming the old path.
        if (!newFilePath.toFile().exists()) {
            throw RuntimeException("Move failed for file: ${confidential(filePath.absolutePathString())}")
        }
        val newFile = newFilePath.toFile()
        return when (fileItem) {
            is MementoFolder -> {
                newFile.toMementoFolder(fileItem.parent)
            }

            is MementoFile -> {
                newFile.toMementoFile(fileItem.parent)
            }
        }
    }

    /**
     * Problems fall into two groups. Source problems come first: duplicate and capitalisation
     * clashes among the selected items, per-item checks that depend on the source controller type,
     * and whether the summed size fits the usable space on the target's volume. If any source
     * problem exists, the method returns without computing transfer problems; otherwise
     * DefaultCheckers.transferProblems compares the sources and loaded subtrees with the target
     * folder.
     */
    override suspend fun checkIfTransferIsPossible(
        sourceSet: Set<MementoFileItem>,
        targetFolder: MementoFolder,
        isCopy: Boolean,
    ): List<FileOperationProblem> {
        var sourceFileProblems = mutableListOf<FileOperationProblem>()
        val transferFileProblems = mutableListOf<FileOperationProblem>()
        val firstLevelDuplicateProblems = DefaultCheckers.checkLevelForDuplicates(sourceSet)
        val firstLevelDifferentCapitalisationProblems = DefaultCheckers.checkLevelForCapitalisation(sourceSet)

        val subtrees = mutableListOf<MementoFolderWithFullSubtree>()
        // Usable space of the volume that holds the target folder.
        val targetSpaceSize = withContext(Dispatchers.IO) {
            // getFileStore resolves the volume that holds the target path, which can differ from
            // the one getStorageInfo reports. The blocking call runs on Dispatchers.IO.
            Files.getFileStore(Path.of(targetFolder.location.provideFileId())).usableSpace
        }.toULong()
        var sourceSize = 0UL
        val os = jvmOperatingSystem
        // Naming checks use NamingRules.nameRuleChecker, the rules of the OS this JVM runs on, so
        // they test whether names from the remote controllers would be valid here. A source item
        // without a storage controller fails on the non-null assertion, and an unknown controller
        // type throws.
        sourceSet.forEach { sourceItem ->
            val sourceController = sourceItem.storageController!!
            when (sourceItem) {
                is MementoFile -> {
                    // A file contributes its reported size directly; a folder contributes the
                    // total of its loaded subtree.
                    sourceSize += sourceItem.size
                    when (sourceController) {
                        is DropboxRemoteStorageController -> {
                            sourceFileProblems.addAll(
                                NamingRules.nameRuleChecker.namingProblemsSingle(
                                    sourceItem.name,
                                    sourceItem
                                )
                            )
                        }

                        is GoogleRemoteStorageController -> {
                            sourceFileProblems.addAll(
                                NamingRules.nameRuleChecker.namingProblemsSingle(
                                    sourceItem.name,
                                    sourceItem
                                )
                            )
                        }

                        is OneDriveRemoteStorageController -> {
                            //No naming rules on one drive
                        }

                        is LocalStorageController -> {
                            //All good
                        }

                        is FakeStorageController -> {
                            //All good
                        }

                        else -> {
                            throw RuntimeException("Unexpected controller $sourceController")
                        }
                    }
                }

                is MementoFolder -> {
                    // The subtree is loaded by the source's own controller, so this can be a
                    // remote listing. It is kept for the transfer check at the end.
                    val subtree = sourceController.loadFullSubtree(sourceItem)
                    subtrees.add(subtree)
                    when (sourceController) {
                        is DropboxRemoteStorageController -> {
                            // For DropboxRemoteStorageController folders, the naming rules are
                            // applied to every name in the loaded subtree.
                            sourceFileProblems.addAll(
                                NamingRules.nameRuleChecker.namingProblems(
                                    subtree
                                )
                            )
                        }

                        is GoogleRemoteStorageController -> {
                            // For GoogleRemoteStorageController folders, the subtree is scanned
                            // for duplicate names, and for case-only clashes only when this JVM
                            // runs on Windows. Naming rules are applied to the top folder's name
                            // alone.
                            val duplicates = DefaultCheckers.checkForSourceDuplicates(subtree)

                            val differentCapitalisation = if (os == JvmOperatingSystem.WINDOWS) {
                                DefaultCheckers.checkForCapitalisation(subtree)
                            } else {
                                emptyList()
                            }
                            val namingProblems =
                                NamingRules.nameRuleChecker.namingProblemsSingle(sourceItem.name, sourceItem)
                            sourceFileProblems.addAll(duplicates)
                            sourceFileProblems.addAll(differentCapitalisation)
                            sourceFileProblems.addAll(namingProblems)
                        }

                        is OneDriveRemoteStorageController -> {
                            //No naming rules on one drive
                        }

                        is LocalStorageController -> {
                            //All good
                        }

                        is FakeStorageController -> {
                            //All good
                        }

                        else -> {
                            throw RuntimeException("Unexpected controller $sourceController")
                        }
                    }

                    sourceSize += DefaultCheckers.calculateSize(subtree)
                }
            }
        }
        val notEnoughDiscSpace = DefaultCheckers.checkIfSpaceIsSufficient(
            sourceSize = sourceSize,
            targetSpaceSize = targetSpaceSize
        )

        sourceFileProblems.addAll(notEnoughDiscSpace)
        sourceFileProblems.addAll(firstLevelDuplicateProblems)
        sourceFileProblems.addAll(firstLevelDifferentCapitalisationProblems)

        // Early return: transferFileProblems is still empty here, so the result is just the source
        // problems.
        if (sourceFileProblems.isNotEmpty()) {
            return sourceFileProblems + transferFileProblems
        }
        transferFileProblems.addAll(
            DefaultCheckers.transferProblems(
                sourceSet,
                subtrees,
                targetFolder
            )
        )
        return sourceFileProblems + transferFileProblems
    }

    /**
     * Computes naming problems and the uniqueness problem for name inside parent. It then throws
     * FileNameProblemException if there are naming problems, otherwise NameNotUniqueException for
     * a uniqueness clash, and returns normally when neither applies. source is the item being
     * renamed, or null for a new item, and is handed to the checker. parent must be a
     * MementoFolder, or the cast throws ClassCastException.
     */
    override suspend fun checkIfCreateOrRenameIsPossible(
        name: String,
        parent: MementoFileItem,
        source: MementoFileItem?,
    ) {
        val fileNameProblems = NamingRules.nameRuleChecker.namingProblemsSingle(name, parent)


        // Case is ignored on Windows and Mac and respected on Linux, so the checker is asked to
        // compare names like Report.txt and report.txt without regard to case there. This when has
        // no else, so it covers every JvmOperatingSystem entry. A null jvmOperatingSystem fails on
        // the non-null assertion.
        val ignoreCapitalisation = when (jvmOperatingSystem!!) {
            JvmOperatingSystem.WINDOWS -> true
            JvmOperatingSystem.LINUX -> false
            JvmOperatingSystem.MAC -> true
        }

        // The parent of a newly created or renamed item is expected to be a folder
        val fileUniquenessProblem = NamingRules.nameRuleChecker.fileNameIsUnique(
            newName = name,
            parentFolder = parent as MementoFolder,
            source = source,
            ignoreCapitalisation = ignoreCapitalisation
        )

        if (fileNameProblems.isNotEmpty()) {
            throw FileNameProblemException(fileNameProblems)
        }

        if (fileUniquenessProblem != null) {
            throw NameNotUniqueException(name, listOf(fileUniquenessProblem))
        }
    }

    /**
     * Delegates to defaultLoadFullSubtree, with no handling specific to local storage.
     */
    override suspend fun loadFullSubtree(source: MementoFolder): MementoFolderWithFullSubtree {
        return defaultLoadFullSubtree(source)
    }

    /**
     * Accepts only existing directories, so a missing path also throws here. The cast cannot fail
     * because getMementoFileFromJvmFile builds a MementoFolder for every directory.
     */
    fun File.toMementoFolder(parent: MementoFolder?): MementoFolder {
        if (isDirectory) {
            return getMementoFileFromJvmFile(this, parent) as MementoFolder

        } else {
            throw RuntimeException("Not a folder: ${confidential(this.name)} ${confidential(this.absolutePath)}")
        }
    }

    /**
     * Accepts only regular files. For one with a parentFile, getMementoFileFromJvmFile takes the
     * MementoFile branch, so the cast holds.
     */
    fun File.toMementoFile(parent: MementoFolder?): MementoFile {
        if (isFile) {
            return getMementoFileFromJvmFile(this, parent) as MementoFile

        } else {
            throw RuntimeException("Not a file: ${confidential(this.name)}")
        }
    }

    // Builds a file item for the given JVM file; a file without a parent becomes a root folder
    internal fun getMementoFileFromJvmFile(jvmFile: File, parent: MementoFolder?): MementoFileItem {
        // A missing path throws before anything else. driveId is the personal root folder's name,
        // fetched through runBlocking, which blocks the calling thread and throws on an
        // unsupported os.name.
        if (!jvmFile.exists()) {
            throw RuntimeException("File does not exist")
        }
        val driveId = runBlocking { getPersonalRootFolder().name }
        // A File with no parentFile is treated as a root: it becomes a parentless MementoFolder
        // and the parent argument is ignored. This also applies to a regular file given by a bare
        // relative name.
        val mementoFile = if (jvmFile.parentFile != null) {
            if (jvmFile.isFile) {
                MementoFile(
                    storageControllerId = storageId,
                    storageController = this,
                    name = jvmFile.name,
                    size = jvmFile.length().toULong(),
                    location = LocalDriveFileLocation(driveId, jvmFile.absolutePath, jvmFile.absolutePath),
                    parent = parent,
                    lastTouched = Instant.fromEpochMilliseconds(jvmFile.lastModified()),
                    isHidden = jvmFile.isHidden,
                )
            } else {
                MementoFolder(
                    storageControllerId = storageId,
                    storageController = this,
                    name = jvmFile.name,
                    location = LocalDriveFileLocation(driveId, jvmFile.absolutePath, jvmFile.absolutePath),
                    parent = parent,
                    isShared = false,
                    lastTouched = Instant.fromEpochMilliseconds(jvmFile.lastModified()),
                    isHidden = jvmFile.isHidden,
                )
            }
        } else {
            MementoFolder(
                storageControllerId = storageId,
                storageController = this,
                name = jvmFile.name,
                location = LocalDriveFileLocation(driveId, jvmFile.absolutePath, jvmFile.absolutePath),
                parent = null,
                isShared = false,
                lastTouched = Instant.fromEpochMilliseconds(jvmFile.lastModified()),
                isHidden = jvmFile.isHidden,
            )
        }
        return mementoFile
    }

    /**
     * Returns the folders above the item, ordered from the file-system root down to the direct
     * parent, each linked to the one before it. Example: /a/b/c.txt collects c.txt, /a/b and /a,
     * builds / once the root is reached, then rebuilds /a and /a/b top-down, giving [/, /a, /a/b].
     * For a root item temp becomes null, and the next access throws.
     */
    suspend fun getFileItemParents(fileItem: MementoFileItem): List<MementoFolder> {
        val driveId = runBlocking { getPersonalRootFolder().name }
        val parents = mutableListOf<MementoFolder>()
        val files = ArrayDeque<File>()
        val file = File(fileItem.location.provideFileId())
        var temp = file
        lateinit var parent: MementoFolder
        do {
            files.addLast(temp)
            temp = temp.parentFile
            if (temp.parentFile == null) {
                temp.let {
                    parent = MementoFolder(
                        storageControllerId = storageId,
                        storageController = this,
                        name = it.name,
                        location = LocalDriveFileLocation(driveId, it.absolutePath, it.absolutePath),
                        parent = null,
                        isShared = false,
                        lastTouched = Instant.fromEpochMilliseconds(it.lastModified()),
                        isHidden = it.isHidden,
                    )
                    parents.add(parent)
                }
            }
        } while (temp.parentFile != null)

        // Stops at one entry because the first entry added is the item itself, which is not part
        // of the result.
        while (files.size > 1) {
            val tempFile = files.removeLast()
            val tempMementoItem = tempFile.toMementoFolder(parent)
            parent = tempMementoItem
            parents.add(parent)
        }
        return parents
    }

    /**
     * channelFlow is cold: LocalStorageControllerSearchFlow runs with the producer scope only when
     * the returned Flow is collected, and again for each collection.
     */
    override suspend fun search(startingPath: String?, query: String): Flow<MementoFileItem> {

        return channelFlow {
            LocalStorageControllerSearchFlow(startingPath, this@LocalStorageController, query)(this)
        }
    }


    /**
     * DEFAULT_BUFFER_SIZE sizes the read buffer in getFileData; logger is shared by all instances.
     */
    companion object {
        val DEFAULT_BUFFER_SIZE: Int = 8192
        val DEFAULT_TIMEOUT: Long = 50
        val logger = LoggerFactory.createLogger("LocalStorageController-JVM")
    }


    /**
     * A Kotlin object, so its properties are initialised on first access and nameRuleChecker is
     * fixed for the process from then on. An unsupported OS makes that first access fail during
     * initialisation.
     */
    object NamingRules {
        val forbiddenCharactersWindows =
            listOf(
                "<",
                ">",
                ":",
                "\"",
                "/",
                "\\",
                "|",
                "?",
                "*",
            )

        /**
         * Linux and Mac reject only the path separator; their checkers get no forbidden endings
         * and no reserved names.
         */
        val forbiddenCharactersLinuxMac =
            listOf("/")

        /**
         * Windows device names, handed to the Windows checker as reserved. How they are matched,
         * for example with extensions or in lower case, is decided inside NameRuleChecker.
         */
        val reservedFileNamesWindows = listOf(
            "CON",
            "PRN",
            "AUX",
            "NUL",
            "COM1",
            "COM2",
            "COM3",
            "COM4",
            "COM5",
            "COM6",
            "COM7",
            "COM8",
            "COM9",
            "LPT1",
            "LPT2",
            "LPT3",
            "LPT4",
            "LPT5",
            "LPT6",
            "LPT7",
            "LPT8",
            "LPT9"
        )

        /**
         * Per this list, Windows names may not end with a space or a dot.
         */
        val forbiddenEndingCharactersWindows =
            listOf(
                " ",
                "."
            )

        val nameRuleChecker = getRuleChecker()

        /**
         * Picks the checker by jvmOperatingSystem. Linux and Mac share the same lists and differ
         * only in the SupportedPlatforms value. A null value falls to the else branch and throws.
         */
        private fun getRuleChecker(): NameRuleChecker {
            return when (jvmOperatingSystem) {
                JvmOperatingSystem.LINUX -> NameRuleChecker(
                    forbiddenCharactersLinuxMac, emptyList(), emptyList(), SupportedPlatforms.LINUX
                )

                JvmOperatingSystem.MAC -> NameRuleChecker(
                    forbiddenCharactersLinuxMac, emptyList(), emptyList(), SupportedPlatforms.MAC
                )

                JvmOperatingSystem.WINDOWS -> NameRuleChecker(
                    forbiddenCharactersWindows, forbiddenEndingCharactersWindows, reservedFileNamesWindows,
                    SupportedPlatforms.WINDOWS
                )

                else -> throw RuntimeException("Unsupported os")
            }
        }

    }


}
