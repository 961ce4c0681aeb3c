package com.evrinor.memento.common.components

import com.evrinor.common.util.fixedClone
import com.evrinor.common.util.retryBlock
import com.evrinor.memento.common.components.file_validation.DefaultCheckers
import com.evrinor.memento.common.components.file_validation.FileOperationProblem
import com.evrinor.memento.common.components.file_validation.NameNotUniqueException
import com.evrinor.memento.common.components.file_validation.NameRuleChecker
import com.evrinor.memento.common.components.file_validation.SupportedPlatforms
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.MementoFolderWithFullSubtree
import com.evrinor.utils.logging.Logger
import io.ktor.http.URLBuilder
import io.ktor.http.appendPathSegments
import kotlinx.serialization.json.Json

class GoogleRemoteStorageController internal constructor(
    private val logger: Logger,
    private val preparedUrlBuilder: URLBuilder,
    private val bearerTokenProvider: BearerTokenProvider
) : RemoteStorageController {

    private val serialJsonFormatter = Json {
        ignoreUnknownKeys = true
        prettyPrint = true
        encodeDefaults = false
    }


    object NamingRules {
        val nameRuleChecker = NameRuleChecker(
            accidentalFileTypeChangeExceptionRegexes = listOf(
            ),
            illegalCharactersRegexes = listOf(
            ),
            pathLengthCheckRegex = listOf(
            ),
            targetPlatform = SupportedPlatforms.GOOGLE_DRIVE
        )
    }

    override suspend fun checkIfTransferIsPossible(
        sourceSet: Set<MementoFileItem>,
        targetFolder: MementoFolder,
        isCopy: Boolean
    ): List<FileOperationProblem> {
        val allProblems = mutableListOf<FileOperationProblem>()
        val remoteSpecificProblems = mutableListOf<FileOperationProblem>()
        // Checks the selected items against each other for name clashes at the top level.
        val genericProblems = DefaultCheckers.checkLevelForDuplicates(sourceSet)
        val fullSubtrees = mutableListOf<MementoFolderWithFullSubtree>()

        val storageInfo = getStorageInfo()
        // Free space is derived as total minus used, e.g. 15000 - 12000 leaves 3000 for the
        // transfer.
        val availableDiskSpace = storageInfo.totalSize - storageInfo.usedSize

        // ULong sum of every source item that will occupy new space in this account.
        var totalSizeOfSource: ULong = 0uL
        sourceSet.forEach {
            // Every source item must carry its storage controller; a null fails here with an
            // exception.
            val sourceStorageController = it.storageController!!
            when (it) {
                is MementoFile -> {
                    // Moves from another provider or local storage always need new space, so their
                    // size counts whether or not this is a copy.
                    when (sourceStorageController) {
                        is LocalStorageController, is DropboxRemoteStorageController, is OneDriveRemoteStorageController -> {
                            totalSizeOfSource += it.size
                        }

                        is GoogleRemoteStorageController -> {
                            // A move within the same Google Drive account adds no new data, so
                            // only a copy counts against free space.
                            if(isCopy) {
                                totalSizeOfSource += it.size
                            }
                        }

                        is FakeStorageController -> {
                            //NOOP, used for tests
                        }

                        else -> throw RuntimeException("Unexpected controller $sourceStorageController")
                    }
                }

                is MementoFolder -> {
                    // Folders are expanded so their whole contents can be sized and checked, and
                    // the subtrees are kept for the transfer checks.
                    val fullSubtreeSource = sourceStorageController.loadFullSubtree(it)
                    fullSubtrees.add(fullSubtreeSource)
                    when (sourceStorageController) {
                        is LocalStorageController -> {
                            allProblems += DefaultCheckers.checkForSourceDuplicates(fullSubtreeSource)
                            val sizeOfSubtree = DefaultCheckers.calculateSize(fullSubtreeSource)
                            totalSizeOfSource += sizeOfSubtree
                        }

                        is DropboxRemoteStorageController, is OneDriveRemoteStorageController -> {
                            val sizeOfSubtree = DefaultCheckers.calculateSize(fullSubtreeSource)
                            totalSizeOfSource += sizeOfSubtree
                        }

                        is GoogleRemoteStorageController -> {
                            // Duplicate checking for Google sources applies to moves too, because
                            // Drive allows several items with the same name in one folder.
                            allProblems += DefaultCheckers.checkForSourceDuplicates(fullSubtreeSource)
                            if(isCopy) {
                                val sizeOfSubtree = DefaultCheckers.calculateSize(fullSubtreeSource)
                                totalSizeOfSource += sizeOfSubtree
                            }
                        }

                        is FakeStorageController -> {
                            //NOOP, used for tests
                        }

                        else -> throw RuntimeException("Unexpected controller $sourceStorageController")
                    }
                }
            }
        }
        allProblems += DefaultCheckers.checkIfSpaceIsSufficient(totalSizeOfSource, availableDiskSpace)

        allProblems += genericProblems

        // Transfer checks are skipped while basic problems remain, so the caller sees those first;
        // remoteSpecificProblems is still empty here.
        if (allProblems.isNotEmpty()) {
            return allProblems + remoteSpecificProblems
        }
        remoteSpecificProblems += DefaultCheckers.transferProblems(sourceSet, fullSubtrees, targetFolder)

        return allProblems + remoteSpecificProblems
    }

    override suspend fun rename(
        fileItem: MementoFileItem,
        newName: String
    ): MementoFileItem {
        logger.debug("FILE ACTION: Rename file ${fileItem.describe()} to $newName")
        // Renaming requires a parent folder; a root item with no parent throws here.
        val parent = fileItem.parent!!
        // Throws NameNotUniqueException before any network call if the new name clashes in the
        // parent folder.
        checkIfCreateOrRenameIsPossible(newName, parent, fileItem)

        val newUrl = preparedUrlBuilder.fixedClone()
        newUrl.appendPathSegments("files/${fileItem.location.provideFileId()}")
        // Limits the response to the fields needed to rebuild the file or folder model.
        newUrl.parameters.append("fields", "id,name,mimeType,size,parents,shared")
        // The rename request is retried through the given error and retry handlers.
        val googleDriveFile = retryBlock(
            renamedFileItemRequest(newUrl, newName),
            renamedFileItemErrorHandler(),
            renamedFileItemRetryHandler()
        )
        // The returned item keeps the original parent and matches the kind of the item that was
        // renamed.
        return when (fileItem) {
            is MementoFile -> {
                googleDriveFile.toMementoFile(fileItem.parent)
            }

            is MementoFolder -> {
                googleDriveFile.toMementoFolder(fileItem.parent)
            }
        }
    }

    override suspend fun checkIfCreateOrRenameIsPossible(
        name: String,
        parent: MementoFileItem,
        source: MementoFileItem?
    ): Unit {
        // The cast assumes the parent is always a folder; any other item throws
        // ClassCastException.
        val fileNameIsUnique = NamingRules.nameRuleChecker.fileNameIsUnique(name, parent as MementoFolder, source, false)
        // A non-null result describes the clash, and it is reported in the exception.
        fileNameIsUnique?.let {
            throw NameNotUniqueException(name, listOf(fileNameIsUnique))
        }
    }
}
