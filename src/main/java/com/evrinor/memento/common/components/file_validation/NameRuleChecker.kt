/*
 * Checks file and folder names against configured rules: forbidden substrings, forbidden final
 * characters, and reserved base names compared without regard to case. It also checks a proposed
 * name against a folder's existing children. namingProblemsSingle runs the three private checks on
 * one name, and namingProblems applies it to every item below a root folder. The checker keeps no
 * state beyond its constructor lists.
 */
package com.evrinor.memento.common.components.file_validation

import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.MementoFolderWithFullSubtree

class NameRuleChecker(
    val forbiddenCharacters: List<String>,
    private val forbiddenEndingCharacters: List<String>,
    private val reservedFileNames: List<String>,
    private val platform: SupportedPlatforms,
) {

    /**
     * Entries are matched as substrings. One problem listing every forbidden entry is returned,
     * however many entries occur in the name.
     */
    private fun hasForbiddenCharacters(name: String, fileItem: MementoFileItem): FileOperationProblem? {
        val hasForbiddenCharacters = forbiddenCharacters.any { name.contains(it) }
        if (hasForbiddenCharacters) {
            return NameHasForbiddenCharacters(fileItem, forbiddenCharacters)
        }
        return null
    }

    private fun hasForbiddenEndingCharacter(name: String, fileItem: MementoFileItem): FileOperationProblem? {
        // Requires a non-empty name, because substring(-1, 0) throws on an empty string. An entry
        // longer than one character can never equal this value.
        val endingChar = name.substring(name.length - 1, name.length)
        val hasForbiddenEndingCharacters = forbiddenEndingCharacters.any { endingChar == it }
        if (hasForbiddenEndingCharacters) {
            return NameHasForbiddenEndingCharacters(fileItem, forbiddenEndingCharacters)
        }
        return null
    }

    private fun hasForbiddenName(name: String, fileItem: MementoFileItem): FileOperationProblem? {
        val lastIndexOfDot = name.lastIndexOf(".")
        // Only the part before the last dot is compared, so "con.txt" matches a reserved "CON"; a
        // name with no dot is compared whole.
        val nameWithoutExtension = if (lastIndexOfDot < 0) {
            name
        } else {
            // For "archive.tar.gz" this keeps "archive.tar", so only the final extension is
            // removed.
            name.substring(0, name.lastIndexOf("."))
        }
        // For example, "Con.TXT" is reduced to "Con", which equals a reserved "CON" when case is
        // ignored.
        val isReservedFileName = reservedFileNames.any { it.equals(nameWithoutExtension, ignoreCase = true) }
        if (isReservedFileName) {
            return NameIsForbidden(reservedFileNames, fileItem, MementoStrings.actionProblemsString.nameIsForbidden(reservedFileNames))
        }
        return null
    }


    /**
     * Uses the deque as a stack, so folders are visited depth-first. The root folder's own name is
     * never checked, only the names of its descendants.
     */
    fun namingProblems(source: MementoFolderWithFullSubtree): List<FileOperationProblem> {
        val problemList = mutableListOf<FileOperationProblem>()
        val fileItemQueue: ArrayDeque<MementoFolderWithFullSubtree> = ArrayDeque()
        fileItemQueue.addFirst(source)

        while (fileItemQueue.isNotEmpty()) {
            val tempFolder = fileItemQueue.removeLast()
            // On each level, the folder's files are checked before its subfolders.
            val currentLevel: List<MementoFileItem> = tempFolder.fileChildren + tempFolder.folderChildren.map { it.mementoFolder }
            for (fileItem in currentLevel) {
                problemList.addAll(namingProblemsSingle(fileItem.name, fileItem))
            }
            fileItemQueue.addAll(tempFolder.folderChildren)
        }

        return problemList
    }

    /**
     * Suspends while listing the parent's children. Only the first child whose name matches is
     * considered, and null means there is no clash.
     */
    suspend fun fileNameIsUnique(newName: String, parentFolder: MementoFolder, source: MementoFileItem?, ignoreCapitalisation: Boolean): FileOperationProblem? {
        val children = parentFolder.listFileItems()

        val conflictItem = children.find {
            it.name.equals(newName, ignoreCapitalisation)
        } ?: return null

        // When ignoreCapitalisation is set, a match that differs only in case, such as "Photos"
        // against "photos", takes priority over the checks by item type.
        return if (conflictItem.name != newName && ignoreCapitalisation) {
            SameNameDifferentCapitalisationNotAllowed(conflictItem, FileOperationType.CREATE_FOLDER_OR_RENAME)
        } else when (conflictItem) {
            is MementoFile -> {
                // A null source is reported as a clash between a file and a folder.
                when (source) {
                    is MementoFile -> FilesWithSameName(conflictItem, source, FileOperationType.CREATE_FOLDER_OR_RENAME)
                    is MementoFolder -> FileAndFolderWithSameName(conflictItem, source, FileOperationType.CREATE_FOLDER_OR_RENAME)
                    else -> FileAndFolderWithSameName(conflictItem, null, FileOperationType.CREATE_FOLDER_OR_RENAME)
                }
            }
            is MementoFolder -> {
                // A null source still yields FoldersWithSameName, with null passed as the source.
                when (source) {
                    is MementoFile -> FileAndFolderWithSameName(conflictItem, source, FileOperationType.CREATE_FOLDER_OR_RENAME)
                    else -> FoldersWithSameName(conflictItem, source, FileOperationType.CREATE_FOLDER_OR_RENAME)
                }
            }
        }
    }

    fun namingProblemsSingle(
        name: String,
        fileItem: MementoFileItem,
    ): List<FileOperationProblem> {
        val forbiddenCharacters = hasForbiddenCharacters(name = name, fileItem = fileItem)
        val forbiddenEndingCharacter = hasForbiddenEndingCharacter(name = name, fileItem = fileItem)
        val forbiddenName = hasForbiddenName(name = name, fileItem = fileItem)
        // All three checks always run, so one name can produce up to three problems. The
        // reserved-name problem comes first.
        return listOfNotNull(forbiddenName, forbiddenCharacters, forbiddenEndingCharacter)
    }
}
