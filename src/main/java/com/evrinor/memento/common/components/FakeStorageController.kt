/*
 * Keeps a whole remote storage as an in-memory tree of folders and byte arrays under one root, and
 * serves the storage-controller calls from it. Each request is resolved from the Memento view of
 * an item to the tree node by walking folder names down from the root, and the answer is rebuilt
 * as a fresh Memento object. Nodes are immutable apart from folder child lists and file data, so a
 * rename or re-parent replaces nodes with copies. Copy and move work by appending one new node at
 * the end of the destination list, then renaming or fetching that last node. The "WithCopies"
 * methods skip the name-clash check so that same-named siblings can exist, and they set copyId to
 * tell them apart.
 */
package com.evrinor.memento.common.components

import com.evrinor.memento.common.components.AccountCommunicatorExceptions.FileItemAlreadyExistsException
import com.evrinor.memento.common.components.AccountCommunicatorExceptions.FileItemDoesNotExistException
import com.evrinor.memento.common.components.AccountCommunicatorExceptions.FolderIsRootException
import com.evrinor.memento.common.components.file_validation.DefaultCheckers
import com.evrinor.memento.common.components.file_validation.FileNameProblemException
import com.evrinor.memento.common.components.file_validation.FileOperationProblem
import com.evrinor.memento.common.components.file_validation.NameRuleChecker
import com.evrinor.memento.common.model.FakeStorageHashAlgorithmFactory
import com.evrinor.memento.common.model.FileHashAndAlgorithm
import com.evrinor.memento.common.model.MementoFileHash
import com.evrinor.memento.common.model.files.FakeMementoFileLocation
import com.evrinor.memento.common.model.files.FileTransferStep
import com.evrinor.memento.common.model.files.MementoDrive
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.MementoFolderWithFullSubtree
import com.evrinor.memento.common.model.files.MementoSharedRoot
import com.evrinor.memento.common.model.files.MementoStorageInformation
import com.evrinor.memento.common.model.files.ModifyDuringTransfer
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import com.evrinor.memento.common.util.OkioTransferChannel
import com.evrinor.memento.common.util.OkioTransferSource
import com.evrinor.utils.conversion.encodeToUByteArray
import com.evrinor.utils.logging.LoggerFactory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.datetime.Clock

/**
 * In-memory storage controller whose whole state is the tree under root; names are validated with
 * the supplied rule checker, which defaults to the naming rules of the Dropbox controller.
 */
@ExperimentalUnsignedTypes
class FakeStorageController(
    override val storageId: String,
    private val ruleChecker: NameRuleChecker = DropboxRemoteStorageController.NamingRules.nameRuleChecker
) : RemoteStorageController {
    /**
     * Node of the in-memory tree; only the root has a null parent.
     */
    sealed interface FakeFileItem {
        val parent: FakeFolder?
        val name: String

        /**
         * Builds the path by following parent links up to the top, then reversing, so the top node
         * comes first; for a file "a" in folder "f" under the root this gives "/root/f/a", and the
         * root alone gives "/root".
         */
        fun pathString(): String {
            var list = listOf<FakeFileItem>(this)
            var temp = this.parent
            while (temp != null) {
                list = list + temp
                temp = temp.parent
            }
            return list.asReversed().fold(StringBuilder()) { acc, element -> acc.append("/" + element.name) }.toString()
        }
    }

    /**
     * Folder node whose child list is mutated in place; copyId tells same-named copies apart in
     * the location built by toFolder.
     */
    data class FakeFolder(
        override val name: String,
        val fileList: MutableList<FakeFileItem>,
        override val parent: FakeFolder?,
        val copyId: UInt = 0u
    ) : FakeFileItem {
        /**
         * Recursively converts the whole parent chain up to the root, so every call builds new
         * objects and stamps them with the current time.
         */
        fun toFolder(storageController: StorageController): MementoFolder {
            return MementoFolder(
                (storageController as FakeStorageController).storageId,
                storageController,
                name,
                FakeMementoFileLocation(pathString(), storageController.storageId, copyId),
                parent?.toFolder(storageController),
                null,
                false,
                Clock.System.now(),
                false
            )
        }

        /**
         * Prints only the names of the parent and the children instead of the nested objects,
         * which point back at each other through parent and fileList.
         */
        override fun toString(): String {
            val childrenString = fileList.joinToString(transform = { item ->
                when(item) {
                    is FakeFile -> "File: ${item.name}, "
                    is FakeFolder -> "Folder: ${item.name}, "
                }
            })
            return "name : $name parent: ${parent?.name ?: "root" }  children : $childrenString"
        }
    }

    /**
     * File node; data is replaced as a whole array, never edited in place, so copies made with
     * copy() that share the old array keep their own content.
     */
    data class FakeFile(
        override val name: String,
        var data: UByteArray,
        override val parent: FakeFolder,
        val copyId: UInt = 0u
    ) : FakeFileItem {
        /**
         * The hash is made from the path bytes, not the content, so two files with the same path
         * and copyId always report the same hash whatever their data.
         */
        fun toFile(storageController: StorageController): MementoFile {
            return MementoFile(
                (storageController as FakeStorageController).storageId,
                storageController,
                name,
                data.size.toULong(),
                FileHashAndAlgorithm(MementoFileHash(this.pathString().encodeToUByteArray()), FakeStorageHashAlgorithmFactory(this.pathString())),
                FakeMementoFileLocation(this.pathString(), storageController.storageId, copyId),
                this.parent.toFolder(storageController),
                null,
                false,
                Clock.System.now(),
                false
            )
        }

        override fun toString(): String {
            return "name : $name parent: ${parent.name}"
        }
    }

    /**
     * The single top node; findFakeFolder and isFolderRoot recognise it by the name "root"
     * together with a missing parent.
     */
    private val root = FakeFolder("root", mutableListOf(), null)

    private val logger = LoggerFactory.createLogger("FakeStorageController")

    init {
        //Fill with some testing files
        val fakeFolder1 = FakeFolder("fakeFolder1", mutableListOf(), root)
        val fakeFile1 = FakeFile("fakeFile1", "test1".encodeToUByteArray(), fakeFolder1)
        val fakeFile2 = FakeFile("fakeFile1", "test2".encodeToUByteArray(), fakeFolder1)
        fakeFolder1.fileList.addAll(listOf(fakeFile1, fakeFile2))
    }

    /**
     * Sums the byte sizes of every file below the folder, recursing depth-first; an empty folder
     * yields 0.
     */
    private fun calculateSize(folder: FakeFolder): ULong {
        var size = 0uL
        folder.fileList.forEach { fileItem ->
            when (fileItem) {
                is FakeFile -> {
                    size += fileItem.data.size.toULong()
                }
                is FakeFolder -> {
                    size += calculateSize(fileItem)
                }
                else -> {
                    throw RuntimeException("Unexpected file item type")
                }
            }
        }
        return size
    }

    /**
     * Reports a fixed total of 1000000 bytes, with usage taken from the current tree, so uploads
     * change the free space reported to checkIfTransferIsPossible.
     */
    override suspend fun getStorageInfo(): MementoStorageInformation {
        return MementoStorageInformation("Fake remote storage", SupportedStorageProviderType.TEST, 1000000u, calculateSize(root), 0u)
    }

    override suspend fun getPersonalRootFolder(): MementoFolder {
        return root.toFolder(this)
    }

    /**
     * The drive argument is ignored; every drive maps to the same root.
     */
    override suspend fun getRootFolder(mementoDrive: MementoDrive): MementoFolder {
        return root.toFolder(this)
    }

    override suspend fun getSharedRootFolder(): MementoSharedRoot {
        TODO("not implemented yet")
    }

    /**
     * A single drive is always reported.
     */
    override suspend fun getDriveList(): List<MementoDrive> {
        return listOf(MementoDrive(this, "Only drive", "FakeId"))
    }

    /**
     * singleOrNull returns null both when no folder has the name and when several do, so
     * same-named folder copies also end in FileItemDoesNotExistException.
     */
    override suspend fun getFolder(parentFolder: MementoFolder, folderName: String): MementoFolder {
        val retrievedParentFolder = findFakeFolder(parentFolder)
        val requestedFolder =
            retrievedParentFolder.fileList.singleOrNull { it is FakeFolder && it.name == folderName } as FakeFolder?
                ?: throw FileItemDoesNotExistException()
        return requestedFolder.toFolder(this)
    }

    /**
     * Children are converted in list order, which is insertion order, apart from renamed items
     * that were moved to the end.
     */
    override suspend fun listFiles(folder: MementoFolder): List<MementoFileItem> {
        val retrievedParentFolder = findFakeFolder(folder)
        return retrievedParentFolder.fileList.map {
            when (it) {
                is FakeFile -> it.toFile(this)
                is FakeFolder -> it.toFolder(this)
            }
        }
    }

    override suspend fun loadFullSubtree(source: MementoFolder): MementoFolderWithFullSubtree {
        return defaultLoadFullSubtree(source)
    }

    /**
     * overwrite, the expected hash and any checks on the size are not used; the bytes are read in
     * one go.
     */
    override suspend fun uploadFile(
        parent: MementoFolder,
        name: String,
        source: OkioTransferSource,
        fileSize: ULong,
        overwrite: Boolean,
        expectedSourceHashAndAlgorithm: FileHashAndAlgorithm?,
        progress: suspend (ULong) -> Unit
    ): MementoFile {
        val foundFakeParent = findFakeFolder(parent)
        // The source is read and progress is reported with the full size before the name check, so
        // a clash still consumes the source.
        val data = source.blockingReadByteArray(fileSize)
        val file = FakeFile(name, data.toUByteArray(), foundFakeParent)
        progress(fileSize)
        assertMementoFileItemDoesNotExist(parent, name)
        // Appending only after the assertion keeps names unique among the children of this folder.
        foundFakeParent.fileList += file
        return file.toFile(this)
    }

    /**
     * Allows same-named siblings; copyId is the number of children that already share the name, so
     * with two items named "a" present the new file gets copyId 2.
     */
    suspend fun uploadFileWithCopies(parent: MementoFolder, name: String, source: OkioTransferSource, fileSize: ULong, progress: suspend (ULong) -> Unit = {}): MementoFile {
        val foundFakeParent = findFakeFolder(parent)
        // Counts folders as well as files with that name.
        val duplicateCount = foundFakeParent.fileList.count { it.name == name}
        val data = source.blockingReadByteArray(fileSize)
        val file = FakeFile(name, data.toUByteArray(), foundFakeParent, duplicateCount.toUInt())
        progress(fileSize)
        foundFakeParent.fileList += file
        return file.toFile(this)
    }

    override suspend fun createFolder(name: String, parentFolder: MementoFolder): MementoFolder {
        val foundFakeParent = findFakeFolder(parentFolder)
        val newFolder = FakeFolder(name, mutableListOf(), foundFakeParent)
        // The new node is built first but attached only if no child of any type has the name.
        assertMementoFileItemDoesNotExist(parentFolder, name)
        foundFakeParent.fileList += newFolder
        return newFolder.toFolder(this)
    }

    /**
     * Adds the folder without the duplicate check; its copyId stays 0, unlike
     * uploadFileWithCopies.
     */
    fun createFolderWithCopies(name: String, parentFolder: MementoFolder): MementoFolder {
        val foundFakeParent = findFakeFolder(parentFolder)
        val newFolder = FakeFolder(name, mutableListOf(), foundFakeParent)
        foundFakeParent.fileList += newFolder
        return newFolder.toFolder(this)
    }

    /**
     * Looks only among file children; a folder with that name does not match.
     */
    override suspend fun getFile(parentFolder: MementoFolder, fileName: String): MementoFile {
        val foundFakeParent = findFakeFolder(parentFolder)
        val requestedFile = findFakeFileInFakeFolder(foundFakeParent, fileName)
        return requestedFile.toFile(this)
    }

    /**
     * Requires the file to have a parent and copies all bytes into the channel at once; the
     * progress callback is never called.
     */
    override suspend fun getFileData(file: MementoFile, progress: (FileTransferStep, ULong) -> Unit): OkioTransferSource {
        val parentFakeFolder = findFakeFolder(file.parent!!)
        val fakeFile = findFakeFileInFakeFolder(parentFakeFolder, file.name)
        val transferChannel = OkioTransferChannel()
        transferChannel.writeData(fakeFile.data.toByteArray())
        return transferChannel
    }

    /**
     * Update the [MementoFile] from [newData] of [newFileSize]
     *
     * @return Instance of a [MementoFile] with updated information
     */
    override suspend fun updateFile(
        file: MementoFile,
        newData: OkioTransferSource,
        newFileSize: ULong,
        expectedSourceHashAndAlgorithm: FileHashAndAlgorithm?,
        progress: (ULong) -> Unit
    ): MementoFile {
        // Fails with FileItemDoesNotExistException if the item is absent, or with
        // FolderIsRootException for the root.
        assertMementoFileItemExist(file)
        if (file.parent == null) {
            throw RuntimeException("Fake file system doesn't support shared files at the moment. (Files without parent)")
        }
        val fakeFakeParent = findFakeFolder(file.parent!!)
        val requestedFile = findFakeFileInFakeFolder(fakeFakeParent, file.name)
        // Replaces the array reference, so earlier copies that shared the old array are
        // unaffected.
        requestedFile.data = newData.blockingReadByteArray(newFileSize).toUByteArray()
        // Only the size changes on the returned object; every other field, including the
        // path-based hash, comes from the argument.
        return file.copy(size = newFileSize)
    }

    /**
     * permanentDelete is ignored; an item is always removed from its parent list.
     */
    override suspend fun delete(fileItem: MementoFileItem, permanentDelete: Boolean) {
        println("Deleting file item ${fileItem.name}")
        assertMementoFileItemExist(fileItem)
        if (fileItem.parent == null) {
            throw RuntimeException("Fake file system doesn't support shared files at the moment. (Files without parent)")
        }
        val fakeFakeParent = findFakeFolder(
            fileItem.parent!!
        )
        when (fileItem) {
            is MementoFile -> {
                val requestedFile = findFakeFileInFakeFolder(fakeFakeParent, fileItem.name)
                // remove() compares by data-class equality and drops the first equal child.
                fakeFakeParent.fileList.remove(requestedFile)
            }
            is MementoFolder -> {
                // The folder is resolved by its own path, walked down from the root by name.
                val requestedFolder = findFakeFolder(fileItem)
                fakeFakeParent.fileList.remove(requestedFolder)
            }
        }
    }

    /**
     * Collects source problems first (names, duplicates, capitalisation, free space) and checks
     * the target only when none were found.
     */
    override suspend fun checkIfTransferIsPossible(
        sourceSet: Set<MementoFileItem>,
        targetFolder: MementoFolder,
        isCopy: Boolean
    ): List<FileOperationProblem> {
        val sourceFileProblems: MutableList<FileOperationProblem> = mutableListOf()
        val transferFileProblems: MutableList<FileOperationProblem> = mutableListOf()
        val firstLevelDuplicates = DefaultCheckers.checkLevelForDuplicates(sourceSet)
        val firstLevelSameNameDifferentCapitalisation =
            DefaultCheckers.checkLevelForCapitalisation(sourceSet)
        val subtreeList = mutableListOf<MementoFolderWithFullSubtree>()
        val storageInfo  = getStorageInfo()
        // Relies on usedSize not exceeding totalSize, since ULong subtraction would otherwise wrap
        // around to a huge value.
        val targetSpaceSize = storageInfo.totalSize - storageInfo.usedSize
        var sourceSize = 0uL
        for (item in sourceSet) {
            // Every source item must carry a controller; the branch taken depends on that
            // controller's type.
            val controller = item.storageController!!
            when (item) {
                is MementoFile -> {
                    when (controller) {
                        is FakeStorageController -> {
                            // Names from this storage are checked against the OneDrive naming
                            // rules here, not against ruleChecker.
                            sourceFileProblems += OneDriveRemoteStorageController.NamingRules.nameRuleChecker.namingProblemsSingle(
                                item.name,
                                item
                            )
                        }
                        is LocalStorageController, is DropboxRemoteStorageController, is GoogleRemoteStorageController, is OneDriveRemoteStorageController -> {
                            //Do nothing
                            //Local and remote files don't add anything to the size
                        }
                        else -> {
                            throw RuntimeException("Unexpected controller $controller")
                        }
                    }
                }
                is MementoFolder -> {
                    // The full subtree is loaded through the item's own controller before its type
                    // is checked.
                    val fullSubtree = controller.loadFullSubtree(item)
                    when (controller) {
                        is FakeStorageController -> {
                            val sourceDuplicates = DefaultCheckers.checkForSourceDuplicates(fullSubtree)
                            val sameNameDifferentCapitalisation =
                                DefaultCheckers.checkForCapitalisation(fullSubtree)
                            val fileNameProblems = OneDriveRemoteStorageController.NamingRules.nameRuleChecker.namingProblemsSingle(item.name, item)
                            // Only folder subtrees add to sourceSize; single files add nothing in
                            // any branch.
                            val levelSize = DefaultCheckers.calculateSize(fullSubtree)
                            sourceSize += levelSize
                            sourceFileProblems += sourceDuplicates
                            sourceFileProblems += sameNameDifferentCapitalisation
                            sourceFileProblems += fileNameProblems
                        }
                        is LocalStorageController, is DropboxRemoteStorageController, is GoogleRemoteStorageController, is OneDriveRemoteStorageController -> {
                            //Do nothing
                            //Local and remote folders don't add anything to the size
                        }
                        else -> {
                            throw RuntimeException("Unexpected controller $controller")
                        }
                    }

                }
            }
        }
        // Compares the summed source size with the space computed above.
        val notEnoughDiscSpace = DefaultCheckers.checkIfSpaceIsSufficient( sourceSize, targetSpaceSize)
        sourceFileProblems += notEnoughDiscSpace
        sourceFileProblems.addAll(firstLevelDuplicates)
        sourceFileProblems += firstLevelSameNameDifferentCapitalisation
        
        // With any source problem the target checks are skipped and transferFileProblems is still
        // empty.
        if (sourceFileProblems.isNotEmpty()) {
            //Return early so we don't bother with transfer problems
            return (sourceFileProblems + transferFileProblems)
        }
        // subtreeList is passed as built above.
        transferFileProblems += DefaultCheckers.transferProblems(sourceSet, subtreeList, targetFolder)
        return (sourceFileProblems + transferFileProblems)
    }

    /**
     * overwrite, modificationsToApply and progress are not used; copies are made node by node.
     */
    override suspend fun copyFileItem(
        sourceFileItem: MementoFileItem,
        destinationFolder: MementoFolder,
        newName: String?,
        overwrite: Boolean,
        modificationsToApply: Set<ModifyDuringTransfer>,
        progress: suspend (ULong) -> Unit
    ): MementoFileItem {
        assertMementoFileItemExist(sourceFileItem)
        // The root is exempt because assertMementoFileItemExist throws FolderIsRootException for
        // it.
        if (!isFolderRoot(destinationFolder)) assertMementoFileItemExist(destinationFolder)
        // Checks the final name, so copying under a new name into the source's own folder is
        // allowed.
        assertMementoFileItemDoesNotExist(destinationFolder, newName ?: sourceFileItem.name)
        copyFakeFileItem(sourceFileItem, destinationFolder)
        // The copy is appended under the source name first; renameLastAdded relies on it being the
        // last child of the destination.
        if (newName != null) renameLastAdded(destinationFolder, newName)
        return when (sourceFileItem) {
            is MementoFile -> getFile(destinationFolder, newName ?: sourceFileItem.name)
            is MementoFolder -> getFolder(destinationFolder, newName ?: sourceFileItem.name)
        }
    }

    /**
     * Skips the name-clash check, so the destination may end up with several children sharing a
     * name.
     */
    suspend fun copyFileItemWithCopies(
        fileItem: MementoFileItem,
        destination: MementoFolder,
        newName: String?,
        overwrite: Boolean,
        modificationsToApply: Set<ModifyDuringTransfer>,
        progress: suspend (ULong) -> Unit
    ): MementoFileItem {
        assertMementoFileItemExist(fileItem)
        if (!isFolderRoot(destination)) assertMementoFileItemExist(destination)
        // Nested files keep their copyId; recreated folders start again at copyId 0.
        copyFakeFileItem(fileItem, destination)
        // The copy is the item added last; a lookup by name would also match the earlier copies.
        return when (val added = findFakeFolder(destination).fileList.last()) {
            is FakeFile -> added.toFile(this)
            is FakeFolder -> added.toFolder(this)
        }
    }

    /**
     * Handles files only: the source is fetched with getFile, so a folder source ends in
     * FileItemDoesNotExistException.
     */
    override suspend fun moveFileItem(
        sourceFileItem: MementoFileItem,
        destinationFolder: MementoFolder,
        newName: String?,
        overwrite: Boolean,
        modificationsToApply: Set<ModifyDuringTransfer>,
        progress: suspend (ULong) -> Unit
    ): MementoFileItem {
        assertMementoFileItemExist(sourceFileItem)
        if (!isFolderRoot(destinationFolder)) assertMementoFileItemExist(destinationFolder)
        assertMementoFileItemDoesNotExist(destinationFolder, newName ?: sourceFileItem.name)
        // Resolved before copying; the original is deleted only once the copy has been added.
        val fileToMove = getFile(sourceFileItem.parent!!, sourceFileItem.name)
        copyFakeFileItem(sourceFileItem, destinationFolder)
        if (newName != null) renameLastAdded(destinationFolder, newName)
        fileToMove.delete(false)
        return getFile(destinationFolder, newName ?: sourceFileItem.name)
    }

    /**
     * Same steps as moveFileItem without the name-clash check; newName is not applied.
     */
    suspend fun moveFileItemWithCopies(
        sourceFileItem: MementoFileItem,
        destinationFolder: MementoFolder,
        newName: String?,
        overwrite: Boolean,
        modificationsToApply: Set<ModifyDuringTransfer>,
        progress: suspend (ULong) -> Unit
    ): MementoFileItem {
        assertMementoFileItemExist(sourceFileItem)
        if (!isFolderRoot(destinationFolder)) assertMementoFileItemExist(destinationFolder)
        val fileToMove = getFile(sourceFileItem.parent!!, sourceFileItem.name)
        copyFakeFileItem(sourceFileItem, destinationFolder)
        fileToMove.delete(false)
        // getFile uses singleOrNull, so if the destination already held a file with this name the
        // lookup throws FileItemDoesNotExistException.
        return getFile(destinationFolder, sourceFileItem.name)
    }

    /**
     * Order: existence, naming rules, then the name clash, before any node changes.
     */
    override suspend fun rename(fileItem: MementoFileItem, newName: String): MementoFileItem {
        assertMementoFileItemExist(fileItem)
        checkIfCreateOrRenameIsPossible(newName, fileItem.parent!!, fileItem)
        if (fileItem.parent == null) {
            throw RuntimeException("Fake file system doesn't support shared files at the moment. (Files without parent)")
        }
        assertMementoFileItemDoesNotExist(fileItem.parent!!, newName)
        val fakeParent = findFakeFolder(fileItem.parent!!)
        when (fileItem) {
            is MementoFile -> {
                val fakeFileToRename = findFakeFileInFakeFolder(fakeParent, fileItem.name)
                // Remove then append, so the renamed item moves to the end of its parent list.
                fakeParent.fileList -= fakeFileToRename
                fakeParent.fileList += fakeFileToRename.copy(name = newName)
                return getFile(fileItem.parent!!, newName)
            }
            is MementoFolder -> {
                val fakeFolderToRename = findFakeFolder(fileItem)
                fakeParent.fileList -= fakeFolderToRename
                val renamedFolder = fakeFolderToRename.copy(name = newName)
                fakeParent.fileList += renamedFolder
                // Children still point at the old folder node; re-parenting makes pathString and
                // toFolder show the new name.
                reparentChildren(renamedFolder)
                return getFolder(fileItem.parent!!, newName)
            }
        }
    }

    /**
     * Only the name is checked, with the rule checker given to the constructor; any problem is
     * raised at once as one exception.
     */
    override suspend fun checkIfCreateOrRenameIsPossible(
        name: String,
        fileItem: MementoFileItem,
        sorce: MementoFileItem?
    ) {
        val fileNameProblems = ruleChecker.namingProblemsSingle(name, fileItem)
        if (fileNameProblems.isNotEmpty()) {
            throw FileNameProblemException(fileNameProblems)
        }
    }

    /**
     * Returns the only file child with the name; zero or several matches both throw
     * FileItemDoesNotExistException.
     */
    private fun findFakeFileInFakeFolder(parent: FakeFolder, name: String): FakeStorageController.FakeFile {
        return parent.fileList.singleOrNull { it is FakeStorageController.FakeFile && it.name == name } as FakeStorageController.FakeFile? ?: throw FileItemDoesNotExistException()
    }

    /**
     * Matches names case-insensitively by substring; startingPath is ignored and the search always
     * starts at the personal root, which itself is never emitted.
     */
    override suspend fun search(startingPath: String?, query: String): Flow<MementoFileItem> {
        return channelFlow {
            val personalRootFolder = getPersonalRootFolder()
            val fullSubtree = loadFullSubtree(personalRootFolder)
            val folderList = ArrayDeque<MementoFolderWithFullSubtree>()
            // addFirst with removeLast makes the deque a FIFO queue, so folders are visited level
            // by level.
            folderList.addFirst(fullSubtree)
            while (folderList.isNotEmpty()) {

                val temp = folderList.removeLast()
                temp.fileChildren.forEach {
                    // Files of a folder are emitted before its subfolders, and a subfolder is
                    // queued whether or not its name matched.
                    if (it.name.contains(query, true)) {
                        send(it)
                    }
                }
                temp.folderChildren.forEach {
                    if (it.mementoFolder.name.contains(query, true)) {
                        send(it.mementoFolder)
                    }
                    folderList.addFirst(it)
                }
            }
        }
    }

    /**
     * True only when exactly one child of any type has the name; two same-named children count as
     * absent.
     */
    private fun fakeFileItemExists(parentFolder: FakeFolder, name: String): Boolean {
        return parentFolder.fileList.singleOrNull { it.name == name } != null
    }

    /**
     * Adds exactly one node to the destination list, a file or the top of a copied folder tree,
     * which is what renameLastAdded and copyFileItemWithCopies rely on.
     */
    private fun copyFakeFileItem(fileItem: MementoFileItem, destination: MementoFolder) {
        if (fileItem is MementoFolder) {
            val sourceFolder = findFakeFolder(fileItem)
            val destinationParentFolder = findFakeFolder(destination)
            // Folders are copied under their source name; callers apply newName afterwards.
            copyFakeItem(sourceFolder, destinationParentFolder, destinationParentFolder, false)
        } else if (fileItem is MementoFile){
            val sourceParentFolder = findFakeFolder(fileItem.parent!!)
            val sourceFakeFile = findFakeFileInFakeFolder(sourceParentFolder, fileItem.name)
            val destinationParentFolder = findFakeFolder(destination)
            copyFakeItem(sourceFakeFile, destinationParentFolder, destinationParentFolder, false)
        }
    }

    /**
     * Rebuilds folders depth-first under the destination, adding each new folder to its parent
     * before copying its children.
     */
    private fun copyFakeItem(fakeFileItem: FakeFileItem, destinationFakeFolder: FakeFolder, stopFolder: FakeFolder, stopNow: Boolean) {
        if (fakeFileItem is FakeFile) {

            // The copy shares the data array with the source, which is fine because updateFile
            // replaces arrays rather than editing them.
            val newFakeFile = fakeFileItem.copy(parent = destinationFakeFolder)
            destinationFakeFolder.fileList += newFakeFile
        } else if (fakeFileItem is FakeFolder) {

            val newDestinationFolder = FakeFolder(fakeFileItem.name, mutableListOf(), destinationFakeFolder)
            destinationFakeFolder.fileList += newDestinationFolder
            fakeFileItem.fileList.forEach { item ->
                copyFakeItem(item, newDestinationFolder, stopFolder, fakeFileItem == stopFolder)
            }
        }
    }

    /**
     * Rewrites each child with this folder as parent, recursing so the whole subtree points at the
     * new nodes.
     */
    private fun reparentChildren(folder: FakeFolder) {
        // Snapshot taken before clear() so the children are not lost.
        val children = folder.fileList.toList()
        folder.fileList.clear()
        children.forEach { child ->
            val moved = when (child) {
                is FakeFile -> child.copy(parent = folder)
                is FakeFolder -> child.copy(parent = folder)
            }
            folder.fileList += moved
            if (moved is FakeFolder) reparentChildren(moved)
        }
    }

    /**
     * Swaps the last child of the destination for a copy with the new name and re-parents a
     * folder's subtree; it must run right after copyFakeFileItem.
     */
    private fun renameLastAdded(destination: MementoFolder, newName: String) {
        val fakeDestination = findFakeFolder(destination)
        val added = fakeDestination.fileList.removeAt(fakeDestination.fileList.lastIndex)
        val renamed = when (added) {
            is FakeFile -> added.copy(name = newName)
            is FakeFolder -> added.copy(name = newName)
        }
        fakeDestination.fileList += renamed
        if (renamed is FakeFolder) reparentChildren(renamed)
    }

    /**
     * Recognised by name and missing parent only, the same test findFakeFolder uses.
     */
    private fun isFolderRoot(mementoFolder: MementoFolder) : Boolean {
        return (mementoFolder.name == "root" && mementoFolder.parent == null)
    }

    /**
     * Any child with the name counts, whatever its type, including a folder against a file.
     */
    private fun assertMementoFileItemDoesNotExist(parent: MementoFolder, name: String) {
        val parentFolder = findFakeFolder(parent)
        val matches = parentFolder.fileList.filter { it.name == name }
        if (matches.isNotEmpty()) {
            println("Already exists ${parent.name}/$name")
            throw FileItemAlreadyExistsException()
        }
    }

    private fun assertMementoFileItemExist(fileItem: MementoFileItem) {
        if (fileItem is MementoFolder) {
            // Checked first because the root has no parent and the lookup below dereferences it.
            if (isFolderRoot(fileItem)) {
                throw FolderIsRootException()
            }
        }
        // Existence is judged by name in the parent, so an item with two same-named siblings
        // counts as missing.
        val parentFolder = findFakeFolder(fileItem.parent!!)
        if (!fakeFileItemExists(parentFolder, fileItem.name)) {
            throw FileItemDoesNotExistException(fileItem.describe())
        }
    }

    /**
     * Resolves a folder by names alone: for b in a under the root, the collected path [b, a] is
     * reversed and walked from root to a to b.
     */
    private fun findFakeFolder(folder: MementoFolder): FakeStorageController.FakeFolder {
        if (folder.name == "root" && folder.parent == null) {
            return root
        }
        // The topmost ancestor, the one without a parent, is not added, so its name is never
        // checked.
        val path = mutableListOf<String>()
        var current = folder
        while (current.parent != null) {
            path.add(current.name)
            current = current.parent!!
        }
        val revertedList = path.reversed()

        // Each step needs exactly one matching folder child; zero or several matches throw
        // FileItemDoesNotExistException.
        return revertedList.fold(root) { acc, childName ->
            acc.fileList.singleOrNull { it is FakeStorageController.FakeFolder && it.name == childName } as FakeStorageController.FakeFolder? ?: throw FileItemDoesNotExistException()
        }
    }
}
