/*
 * Checks a planned transfer of folder trees for name clashes, letter-case clashes, storage space
 * and conflicts with a target folder, returning the findings as FileOperationProblem lists. The
 * walks over the source tree keep folders in an ArrayDeque and take them from the end, so they run
 * depth-first. transferProblems instead takes merge pairs from the front and calls
 * compareMementoFolderWithFullSubtreeToFolder once per level. Each call returns problems plus
 * pairs of same-named folders to compare one level deeper. No state is kept between calls.
 */
package com.evrinor.memento.common.components.file_validation

import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.MementoFolderWithFullSubtree
import com.evrinor.memento.common.util.FileItemTransferUtil

object DefaultCheckers {
    /**
     * Visits the root and every nested folder, and checks each folder's direct files and
     * subfolders together for exact name clashes.
     */
    fun checkForSourceDuplicates(source: MementoFolderWithFullSubtree): List<FileOperationProblem> {
        val problemList = mutableListOf<FileOperationProblem>()
        val fileItemQueue = ArrayDeque<MementoFolderWithFullSubtree>()
        fileItemQueue.addFirst(source)

        while (fileItemQueue.isNotEmpty()) {
            val tempFolder = fileItemQueue.removeLast()
            val currentLevel =
                tempFolder.fileChildren + tempFolder.folderChildren.map { it.mementoFolder }
            // toSet drops items that are equal under their equals implementation before they are
            // grouped.
            val duplicates = checkLevelForDuplicates(currentLevel.toSet())
            problemList.addAll(duplicates)
            fileItemQueue.addAll(tempFolder.folderChildren)
        }
        return problemList
    }

    fun checkLevelForDuplicates(sourceSet: Set<MementoFileItem>): List<FileOperationProblem> {
        // Only names held by two or more items survive; for example {a, a, b} keeps just the group
        // "a".
        val problematicFileItemMap = sourceSet.groupBy { it.name }.filter { it.value.size > 1 }
        // One problem per clashing name, attached to the group's first item, so three items named
        // "x" give a single problem.
        val problematicFileItems = problematicFileItemMap.values.map { it.first() }
        return problematicFileItems.map { DuplicateNamesNotAllowed(it) }
    }

    /**
     * Same depth-first walk as checkForSourceDuplicates, but each level is checked for names that
     * match only when letter case is ignored.
     */
    fun checkForCapitalisation(source: MementoFolderWithFullSubtree): List<FileOperationProblem> {
        val problemList = mutableListOf<FileOperationProblem>()
        val fileItemQueue = ArrayDeque<MementoFolderWithFullSubtree>()
        fileItemQueue.addFirst(source)

        while (fileItemQueue.isNotEmpty()) {
            val tempFolder = fileItemQueue.removeLast()
            val currentLevel =
                tempFolder.fileChildren + tempFolder.folderChildren.map { it.mementoFolder }
            val duplicates = checkLevelForCapitalisation(currentLevel.toSet())
            problemList.addAll(duplicates)
            fileItemQueue.addAll(tempFolder.folderChildren)
        }
        return problemList
    }

    fun checkLevelForCapitalisation(sourceSet: Set<MementoFileItem>): List<FileOperationProblem> {
        // lowercase() is locale-invariant, so grouping does not depend on the device language.
        val problematicFileItemMap = sourceSet.groupBy { it.name.lowercase() }.filter { it.value.size > 1 }
        val problemList = arrayListOf<FileOperationProblem>()
        problematicFileItemMap.forEach {
            // Each distinct spelling in a group gets its own problem, so "Foo", "foo", "foo" give
            // two problems, for "Foo" and "foo".
            val problems = it.value.distinctBy { it.name }.map { SameNameDifferentCapitalisationNotAllowed(it) }
            problemList.addAll(problems)
        }
        return problemList
    }

    /**
     * Sums the size of every file in the whole subtree; folders add nothing themselves, and ULong
     * addition wraps around silently on overflow.
     */
    fun calculateSize(source: MementoFolderWithFullSubtree): ULong {
        val fileItemQueue = ArrayDeque<MementoFolderWithFullSubtree>()
        fileItemQueue.addFirst(source)
        var size = 0uL
        while (fileItemQueue.isNotEmpty()) {
            val tempFolder = fileItemQueue.removeLast()
            tempFolder.fileChildren.forEach {
                size += it.size
            }
            fileItemQueue.addAll(tempFolder.folderChildren)
        }

        return size
    }

    fun checkIfSpaceIsSufficient(sourceSize: ULong, targetSpaceSize: ULong): List<FileOperationProblem> {
        // The comparison is strict, so equal sizes count as too little space; for example, source
        // 100 and target 100 yield InsufficientStorageSpace.
        return if (targetSpaceSize > sourceSize) {
            emptyList<FileOperationProblem>()
        } else {
            listOf(InsufficientStorageSpace(targetSpaceSize, sourceSize))
        }

    }

    /**
     * Compares one level: each source file and folder is matched against the target's direct
     * children by the name it would get in the target.
     */
    suspend fun compareMementoFolderWithFullSubtreeToFolder(sourceFiles: List<MementoFile>, sourceFolders: List<MementoFolderWithFullSubtree>, target: MementoFolder): FolderComparisonResult {
        // The target is listed once, and that list is reused for every source item at this level.
        val targetChildren = target.listFileItems()
        val problemList = mutableListOf<FileOperationProblem>()
        val foldersLeftToProcess = mutableListOf<Pair<MementoFolderWithFullSubtree, MementoFolder>>()

        sourceFiles.forEach { currentSource ->
            val finalName =
                FileItemTransferUtil.determineName(currentSource.name, null, null, currentSource.location.additionalExportExtension())
            val duplicatesInTarget = targetChildren.filter {
                finalName == it.name
            }
            // With no match there is no problem. With exactly one match, a source file always
            // yields FilesWithSameName, whether the match is a file or a folder. With more
            // matches, only the first is reported.
            when (duplicatesInTarget.size) {
                0 -> {
                }

                1 -> {
                    val duplicate = duplicatesInTarget.single()
                    when (duplicate) {
                        is MementoFile -> {
                            val problem =
                                FilesWithSameName(currentSource, duplicate)
                            problemList.add(problem)
                        }

                        is MementoFolder -> {
                            val problem = FilesWithSameName(currentSource, duplicate)
                            problemList.add(problem)
                        }
                    }
                }

                else -> {
                    val problem =
                        MultipleItemsInTargetFolderWithSameName(
                            currentSource,
                            duplicatesInTarget.first()
                        )
                    problemList.add(problem)
                }

            }
        }

        sourceFolders.forEach { currentSource ->
            val finalName = FileItemTransferUtil.determineName(currentSource.mementoFolder.name, null, null, currentSource.mementoFolder.location.additionalExportExtension())
            val duplicatesInTarget =
                targetChildren.filter { finalName == it.name }
            when (duplicatesInTarget.size) {
                0 -> {
                }

                1 -> {
                    val duplicate = duplicatesInTarget.single()
                    // A source folder meeting a target file yields FileAndFolderWithSameName,
                    // while a single matching folder becomes a pair to descend into.
                    when (duplicate) {
                        is MementoFile -> {
                            problemList.add(FileAndFolderWithSameName(currentSource.mementoFolder, duplicate))
                        }

                        // Folders with the same name are merged, so their contents are compared next
                        is MementoFolder -> {
                            foldersLeftToProcess.add(Pair(currentSource, duplicate))
                        }
                    }
                }

                else -> {
                    val problem =
                        MultipleItemsInTargetFolderWithSameName(
                            currentSource.mementoFolder,
                            duplicatesInTarget.first()
                        )
                    problemList.add(problem)
                }

            }
        }
        return FolderComparisonResult(problemList, foldersLeftToProcess)
    }

    /**
     * Walks every merge pair level by level until no same-named folders remain. The walk ends
     * because each pair's children lie one level deeper in the finite source tree.
     */
    suspend fun transferProblems(sourceSet: Set<MementoFileItem>, subtreeList: List<MementoFolderWithFullSubtree>, targetFolder: MementoFolder): List<FileOperationProblem> {
        val transferFileProblems = mutableListOf<FileOperationProblem>()
        val foldersLeftToProcessList =
            ArrayDeque<Pair<MementoFolderWithFullSubtree, MementoFolder>>()
        // Folders in sourceSet are ignored here; the subtrees to compare come only from
        // subtreeList.
        val sourceFiles = sourceSet.filterIsInstance<MementoFile>()
        val firstLevelOperationProblems = compareMementoFolderWithFullSubtreeToFolder(sourceFiles, subtreeList, targetFolder)
        transferFileProblems.addAll(firstLevelOperationProblems.problemList)
        foldersLeftToProcessList.addAll(firstLevelOperationProblems.foldersLeftToProcess)
        while (foldersLeftToProcessList.isNotEmpty()) {
            // Taking pairs from the front gives breadth-first order, so problems collect level by
            // level, and each target folder is listed by its own suspend call.
            val temp = foldersLeftToProcessList.removeFirst()
            val tempFiles = temp.first.fileChildren
            val tempFolders = temp.first.folderChildren
            val operationProblems =
                compareMementoFolderWithFullSubtreeToFolder(tempFiles, tempFolders, temp.second)
            transferFileProblems.addAll(operationProblems.problemList)
            foldersLeftToProcessList.addAll(operationProblems.foldersLeftToProcess)
        }
        return transferFileProblems
    }

}
