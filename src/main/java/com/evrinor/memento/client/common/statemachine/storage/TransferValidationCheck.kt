/*
 * Checks whether a set of file items can be copied or moved into a target folder, and reports the
 * outcome to the parent state machine. The target's storage controller returns a list of problems,
 * and each one is turned into a UI problem record that carries its message and the items involved.
 * The records are then split into source problems and conflicts at the destination. The function
 * then sends exactly one of three events through superMachine: a source failure, a success, or a
 * transfer failure that lists the conflicts for the user to resolve.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.components.file_validation.DuplicateNamesNotAllowed
import com.evrinor.memento.common.components.file_validation.EmptyFileUnallowed
import com.evrinor.memento.common.components.file_validation.FileAndFolderWithSameName
import com.evrinor.memento.common.components.file_validation.FileOperationType
import com.evrinor.memento.common.components.file_validation.FileTransferProblem
import com.evrinor.memento.common.components.file_validation.FilesWithSameName
import com.evrinor.memento.common.components.file_validation.FoldersWithSameName
import com.evrinor.memento.common.components.file_validation.InsufficientStorageSpace
import com.evrinor.memento.common.components.file_validation.MultipleItemsInTargetFolderWithSameName
import com.evrinor.memento.common.components.file_validation.NameHasForbiddenCharacters
import com.evrinor.memento.common.components.file_validation.NameHasForbiddenEndingCharacters
import com.evrinor.memento.common.components.file_validation.NameIsForbidden
import com.evrinor.memento.common.components.file_validation.SameNameDifferentCapitalisationNotAllowed
import com.evrinor.memento.common.components.file_validation.UIFileActionProblem
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder

internal suspend fun UserFileStorageSubMachine.transferValidationCheck(
    sourceSet: Set<MementoFileItem>,
    action: FileTransferValidationAction,
    target: MementoFolder,
    operationId: UInt
) {
    // The source items must belong to a storage controller
    sourceSet.first().storageController!!
    // The cast throws if the action is not a RequestFileTransferValidation. The controller is read
    // from the request's own target, while the check below is given the separate target parameter.
    val storageController = (action as RequestFileTransferValidation).target.storageController!!
    // isCopy is true only for COPY, so every other transfer operation is checked as a move.
    val problemList = storageController.checkIfTransferIsPossible(
        sourceSet = sourceSet,
        targetFolder = target,
        isCopy = action.transferOperation == TransferOperationType.COPY
    )
    // problemId is the problem's position in the controller's list, so ids are unique within one
    // validation run. They keep their original values after partitioning. For example,
    // [InsufficientStorageSpace, FilesWithSameName] gives ids 0 and 1, and the action list then
    // holds only id 1.
    val fileActionProblemList: List<UIFileActionProblem> = problemList.mapIndexed {
        // This when is used as a value and has no else branch, so the compiler requires a branch
        // for every problem subtype. Adding a new subtype means adding a branch here.
        index, problem ->
        when (problem) {
            is InsufficientStorageSpace -> {
                // Lack of space concerns the whole transfer rather than any single item, so both
                // item references are null.
                UIFileActionProblem(
                    problemId = index.toUInt(),
                    sourceFileItem = null,
                    targetFileItem = null,
                    problemType = FileTransferProblem.NOT_ENOUGH_SPACE,
                    message = MementoStrings.actionProblemsString.notEnoughSpace(problem.requiredSize, problem.targetFreeSpaceSize)
                )
            }
            is NameHasForbiddenCharacters -> {
                UIFileActionProblem(
                    problemId = index.toUInt(),
                    sourceFileItem = problem.fileItem,
                    targetFileItem = null,
                    problemType = FileTransferProblem.FILE_HAS_FORBIDDEN_CHARACTERS,
                    message = MementoStrings.actionProblemsString.nameHasForbiddenCharacters(problem.forbiddenCharacters)
                )
            }
            is NameHasForbiddenEndingCharacters -> {
                UIFileActionProblem(
                    problemId = index.toUInt(),
                    sourceFileItem = problem.fileItem,
                    targetFileItem = null,
                    problemType = FileTransferProblem.FILE_HAS_FORBIDDEN_ENDING_CHARACTER,
                    message = MementoStrings.actionProblemsString.nameHasForbiddenEndingCharacters(problem.forbiddenEndingCharacters)
                )
            }
            is NameIsForbidden ->  {
                UIFileActionProblem(
                    problemId = index.toUInt(),
                    sourceFileItem = problem.fileItem,
                    targetFileItem = null,
                    problemType = FileTransferProblem.FILE_HAS_FORBIDDEN_NAME,
                    message = MementoStrings.actionProblemsString.nameIsForbidden(problem.forbiddenNames)
                )
            }
            is DuplicateNamesNotAllowed -> {
                // Reports a clash between names inside the source selection itself, so no target
                // item is attached.
                UIFileActionProblem(
                    problemId = index.toUInt(),
                    sourceFileItem = problem.fileItem,
                    targetFileItem = null,
                    problemType = FileTransferProblem.SOURCE_ITEM_WITH_SAME_NAME,
                    message = MementoStrings.actionProblemsString.sourceItemsWithSameName,
                )
            }
            is SameNameDifferentCapitalisationNotAllowed -> {
                // This operation type decides where the problem is routed. TRANSFER produces
                // SAME_NAME_DIFFERENT_CAPITALISATION, which is in sourceProblemSet and blocks the
                // transfer as a source failure. Any other type produces
                // FILE_AND_FOLDER_WITH_SAME_NAME, which ends up among the action problems.
                if (problem.operationType == FileOperationType.TRANSFER) {
                    UIFileActionProblem(
                        problemId = index.toUInt(),
                        sourceFileItem = problem.fileItem,
                        targetFileItem = null,
                        problemType = FileTransferProblem.SAME_NAME_DIFFERENT_CAPITALISATION,
                        message = MementoStrings.actionProblemsString.sameNameDifferentCapitalisation,
                    )
                } else {
                    UIFileActionProblem(
                        problemId = index.toUInt(),
                        sourceFileItem = problem.fileItem,
                        targetFileItem = null,
                        problemType = FileTransferProblem.FILE_AND_FOLDER_WITH_SAME_NAME,
                        message = MementoStrings.actionProblemsString.itemWithSameNameDifferentCapitalisationExists,
                    )
                }
            }
            is FileAndFolderWithSameName -> {
                // For TRANSFER, the conflicting item in the target folder is attached. Otherwise
                // only the source item is kept and targetFileItem stays null.
                if (problem.operationType == FileOperationType.TRANSFER) {
                    UIFileActionProblem(
                        problemId = index.toUInt(),
                        sourceFileItem = problem.source,
                        targetFileItem = problem.target,
                        problemType = FileTransferProblem.FILE_AND_FOLDER_WITH_SAME_NAME,
                        message = MementoStrings.actionProblemsString.fileAndFolderWithSameName
                    )
                } else {
                    UIFileActionProblem(
                        problemId = index.toUInt(),
                        sourceFileItem = problem.source,
                        targetFileItem = null,
                        problemType = FileTransferProblem.FILE_AND_FOLDER_WITH_SAME_NAME,
                        message = MementoStrings.actionProblemsString.folderWithSameNameExists
                    )
                }
            }
            is FilesWithSameName -> {
                // This follows the same rule as the file-and-folder case: a target item is
                // attached only for TRANSFER.
                if (problem.operationType == FileOperationType.TRANSFER) {
                    UIFileActionProblem(
                        problemId = index.toUInt(),
                        sourceFileItem = problem.source,
                        targetFileItem = problem.target,
                        problemType = FileTransferProblem.TWO_FILES_WITH_SAME_NAME,
                        message = MementoStrings.actionProblemsString.twoFilesWithSameName
                    )
                } else {
                    UIFileActionProblem(
                        problemId = index.toUInt(),
                        sourceFileItem = problem.source,
                        targetFileItem = null,
                        problemType = FileTransferProblem.TWO_FILES_WITH_SAME_NAME,
                        message = MementoStrings.actionProblemsString.folderWithSameNameExists
                    )
                }
            }
            is FoldersWithSameName -> {
                UIFileActionProblem(
                    problemId = index.toUInt(),
                    sourceFileItem = problem.source,
                    targetFileItem = problem.target,
                    problemType = FileTransferProblem.TWO_FOLDERS_WITH_SAME_NAME,
                    message = MementoStrings.actionProblemsString.twoFoldersWithSameName
                )
            }
            is MultipleItemsInTargetFolderWithSameName -> {
                // The source is attached together with a target item from the destination folder
                // that has the same name.
                UIFileActionProblem(
                    problemId = index.toUInt(),
                    sourceFileItem = problem.source,
                    targetFileItem = problem.target,
                    problemType = FileTransferProblem.MULTIPLE_ITEMS_IN_TARGET_FOLDER_WITH_SAME_NAME,
                    message = MementoStrings.actionProblemsString.multipleItemsWithSameName
                )
            }
            is EmptyFileUnallowed -> {
                UIFileActionProblem(
                    problemId = index.toUInt(),
                    sourceFileItem = problem.source,
                    targetFileItem = null,
                    problemType = FileTransferProblem.EMPTY_FILE_UNALLOWED,
                    message = MementoStrings.actionProblemsString.emptyFileUnallowed
                )
            }
        }
    }

    // Types in this set mark problems that come from the selected items themselves or from
    // available space. Any type not listed here, such as the same-name conflicts in the target
    // folder, is treated as an action problem.
    val sourceProblemSet = setOf(
        FileTransferProblem.FILE_HAS_FORBIDDEN_NAME,
        FileTransferProblem.FILE_HAS_FORBIDDEN_CHARACTERS,
        FileTransferProblem.FILE_HAS_FORBIDDEN_ENDING_CHARACTER,
        FileTransferProblem.SOURCE_ITEM_WITH_SAME_NAME,
        FileTransferProblem.NOT_ENOUGH_SPACE,
        FileTransferProblem.EMPTY_FILE_UNALLOWED,
        FileTransferProblem.SAME_NAME_DIFFERENT_CAPITALISATION
    )
    // partition keeps the original order within each list. Every record lands in exactly one of
    // the two lists.
    val (sourceProblems, actionProblems) = fileActionProblemList.partition { sourceProblemSet.contains(it.problemType) }

    when {
        //Source file problems
        sourceProblems.isNotEmpty() -> {
            // Source problems are checked first, so when both kinds are present only this failure
            // is sent. Any action problems are dropped in that case.
            superMachine.process(
                FileTransferSourceValidationFailure(
                    operationId = operationId,
                    failureList = sourceProblems
                )
            )
            return
        }
        //Transfer possible
        actionProblems.isEmpty() -> {
            // This branch is reached only when the controller returned no problems at all, because
            // sourceProblems was already found to be empty. The event is built from the request's
            // own source set and target.
            superMachine.process(
                FileTransferValidationSuccess(
                    operationId = operationId,
                    transferOperation = action.transferOperation,
                    sourceSet = action.sourceSet,
                    target = action.target
                )
            )
            return
        }
        //Not possible
        actionProblems.isNotEmpty() -> {
            // By this point sourceProblems is empty and actionProblems is not, so this branch
            // always runs when the earlier two do not. originalSource takes the set's iteration
            // order as a list.
            val fileTransferProblemsAndSolutions = TransferProblemsAndSolutions(
                operationType = action.transferOperation,
                originalSource = action.sourceSet.toList(),
                target = action.target,
                transferProblems = actionProblems
            )
            // The failure carries the original request together with its conflicts, so the
            // receiver has what it needs to resolve the conflicts and retry the transfer.
            superMachine.process(
                FileTransferTransferValidationFailure(
                    operationId = operationId,
                    transferProblemsAndSolutions = fileTransferProblemsAndSolutions
                )
            )
            return
        }
    }



}
