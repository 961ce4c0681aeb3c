/*
 * Handles the file-transfer validation actions of the user file storage sub-machine, returning a
 * new substate for each action and running slow work in coroutines launched in the sub-machine
 * scope. A validation request registers a verification operation and starts a check. The check
 * answers with a success action, which sends one copy or move per source item to the super
 * machine, or with a failure action, which marks the operation failed and stores the problems
 * under its operation id. Users then solve stored transfer problems one at a time or all at once,
 * and resolution starts once none is left unsolved.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.statemachine.OperationStatus
import com.evrinor.common.statemachine.SuperState
import com.evrinor.memento.common.components.file_validation.FileTransferProblem
import com.evrinor.memento.common.localization.MementoStrings

/**
 * Returns the substate the sub-machine should hold after this action. Work started with
 * launchInSubMachineScope finishes after this return and reports back through further actions.
 */
suspend fun UserFileStorageSubMachine.handleTransferValidationAction(
    superstate: SuperState,
    substate: UserFileStorageState,
    action: FileTransferValidationAction
): UserFileStorageState {
    return when (action) {
        is RequestFileTransferValidation -> {
            // A request with any parentless source item is dropped: the substate comes back
            // unchanged and no operation or notification is recorded.
            if (action.sourceSet.filter { it.parent == null }.isNotEmpty()) {
                //Items without a parent can't be transferred
                return substate
            }
            val sourceSet = action.sourceSet
            val target = action.target
            // An empty source set, or a target that is itself one of the sources, is also ignored
            // without recording an operation.
            if (sourceSet.isEmpty() || sourceSet.contains(target)) {
                return substate
            }

            // addOperation gives back both the updated operation list and the new id. Later
            // success and failure actions carry this id to complete the same operation.
            val (operations, operationId) = substate.operations.addOperation(
                FileTransferVerificationOperation(
                    action.transferOperation,
                    sourceSet
                )
            )

            // The check runs asynchronously, so the returned substate already lists the operation
            // as started before any result arrives. handleTokenExceptions gets the action and
            // operation id for its error handling.
            launchInSubMachineScope {
                handleTokenExceptions(
                    action = action,
                    operationId = operationId,
                    operation = { transferValidationCheck(sourceSet, action, target, operationId) }
                )
            }


            // The notification flag is true only for COPY, so MOVE and any other type get the
            // non-copy text.
            val operationsWithNotification = operations.addAdHocNotification(
                MementoStrings.mementoUserStorageSubMachineStrings.startingOperation(
                    action.transferOperation == TransferOperationType.COPY
                )
            )
            return substate.copy(
                operations = operationsWithNotification
            )
        }
        is FileTransferSourceValidationFailure -> {
            // Completes the request's operation as failed. Adding the pair to the map replaces any
            // earlier failure list stored under the same operation id.
            val updatedOperations = substate.operations.completeOperation(
                operationId = action.operationId,
                status = OperationStatus.FAILURE,
                message = EvriNorStrings.commonStrings.failure
            )

            return substate.copy(
                sourceProblemMap = substate.sourceProblemMap + Pair(
                    action.operationId,
                    action.failureList
                ),
                operations = updatedOperations
            )
        }
        is FileTransferValidationSuccess -> {
            logger.debug("Validation success")
            var updatedOperations = substate.operations
            // A null operation id leaves the operation list as it was, so this success path also
            // works when no verification operation was registered.
            action.operationId?.let {
                updatedOperations = substate.operations.completeOperation(
                    operationId = it,
                    status = OperationStatus.SUCCESS,
                    message = EvriNorStrings.commonStrings.success
                )
            }

            val sourceSet = action.sourceSet
            val target = action.target
            launchInSubMachineScope {
                logger.debug("Starting transfer operations for ${sourceSet.size} elements")
                // Items are sent to the super machine one after another in a single coroutine. Any
                // transfer type other than COPY or MOVE sends nothing.
                sourceSet.forEach {
                    when (action.transferOperation) {
                        TransferOperationType.COPY -> superMachine.process(
                            UserRequestedCopy(
                                sourceFileItem = it,
                                destinationFolder = target,
                                modificationDuringTransfer = action.modificationDuringTransfer
                            )
                        )
                        TransferOperationType.MOVE -> superMachine.process(
                            UserRequestedMove(
                                sourceFileItem = it,
                                destinationFolder = target,
                                modificationDuringTransfer = action.modificationDuringTransfer
                            )
                        )
                        else -> {
                        }
                    }
                }
            }

            return substate.copy(
                operations = updatedOperations
            )
        }
        is FileTransferTransferValidationFailure -> {
            // Stores the problems and their possible solutions under the operation id, which later
            // user actions send back as transferId.
            val updatedOperations = substate.operations.completeOperation(
                operationId = action.operationId,
                status = OperationStatus.FAILURE,
                message = EvriNorStrings.commonStrings.failure
            )
            return substate.copy(
                transferProblemMap = substate.transferProblemMap + Pair(
                    action.operationId,
                    action.transferProblemsAndSolutions
                ),
                operations = updatedOperations
            )

        }
        is UserSolvedSingleTransferProblem -> {
            // Fails hard if the transfer was never stored or was already removed after being fully
            // solved.
            val fileItemTransfer = substate.transferProblemMap[action.transferId]
                ?: throw RuntimeException("No transfer with id: ${action.transferId} ")
            val solution = action.solutionEnum

            // Exactly one unsolved problem must match. If the id matches only an already-solved
            // problem, or matches two unsolved ones, the handler throws instead of solving twice.
            val problem = fileItemTransfer.transferProblems.singleOrNull {
                it.problemId == action.problemId && it.problemSolution == null
            } ?: throw RuntimeException("No or multiple problems with id: ${action.problemId}")

            val unsolvedProblem = problem
            val solvedProblem = unsolvedProblem.copy(
                problemSolution = solution
            )
            // List minus removes the first element equal to the old problem, and the solved copy
            // is added at the end. Solving the first of three problems therefore moves it to the
            // last position.
            val newProblemList =
                (fileItemTransfer.transferProblems - unsolvedProblem) + solvedProblem
            val transferWithSolution = fileItemTransfer.copy(
                transferProblems = newProblemList
            )

            // This rebuilt map is used only when unsolved problems remain. Otherwise the entry is
            // dropped below.
            val newProblemMap =
                (substate.transferProblemMap - (action.transferId)) + Pair(
                    action.transferId,
                    transferWithSolution
                )

            //Check if there is any unsolved problem left
            val problemsExist = transferWithSolution.transferProblems.any {
                it.problemSolution == null
            }

            // Once every problem has a solution, resolution starts with the fully solved transfer.
            // Failures are sent to transferValidationError instead of being tied to an operation.
            if (problemsExist.not()) {
                launchInSubMachineScope {
                    handleTokenExceptions(
                        action = action,
                        operationId = null,
                        onFail = { transferValidationError(it) },
                        operation = { resolveTransferProblems(transferWithSolution) }
                    )
                }
            }

            // The same problemsExist flag decides the returned map, so a transfer is removed from
            // the map exactly when its resolution is launched.
            return if (problemsExist.not()) {
                substate.copy(
                    transferProblemMap = substate.transferProblemMap - action.transferId
                )
            } else {
                substate.copy(
                    transferProblemMap = newProblemMap
                )
            }
        }
        is UserSolvedMultipleTransferProblems -> {
            // Unlike the single-problem case, a missing transfer id fails here with a
            // NullPointerException from the non-null assertion.
            val fileItemTransfer = substate.transferProblemMap[action.transferId]!!
            val solution = action.solutionEnum
            // Problems that already have a solution keep it, and only the unsolved ones take the
            // chosen solution. For example, with three problems of which one is already solved,
            // the two unsolved ones get the new solution. The list then holds those two first and
            // the earlier solved one last.
            val (alreadySolvedProblems, unsolvedProblems) =
                fileItemTransfer.transferProblems.partition {
                    it.problemSolution != null
                }

            val solvedProblemList =
                unsolvedProblems.map { it.copy(problemSolution = solution) } + alreadySolvedProblems

            launchInSubMachineScope {
                handleTokenExceptions(
                    action = action,
                    operationId = null,
                    operation = {
                        applySolutionToProblems(
                            solvedProblemList,
                            fileItemTransfer,
                            solution
                        )
                    }
                )
            }

            // The transfer leaves the map at once, before applySolutionToProblems has run or
            // failed.
            return substate.copy(
                transferProblemMap = substate.transferProblemMap - action.transferId
            )
        }
        is UserClickedApplyToAll -> {
            // This only checks that the transfer exists, throwing if it does not. The stored value
            // itself is not used.
            substate.transferProblemMap[action.transferId]
                ?: throw RuntimeException("No transfer with id: ${action.transferId} ")

            // The solution is re-sent through the super machine as a multiple-problem action, so
            // it goes through the handler branch above instead of being applied here. This action
            // itself leaves the substate unchanged.
            launchInSubMachineScope {
                superMachine.process(
                    UserSolvedMultipleTransferProblems(
                        action.transferId,
                        action.solutionEnum
                    )
                )
            }
            return substate
        }
    }
}

/**
 * Maps each transfer problem kind to its user-facing text. The when has no else branch, so adding
 * a FileTransferProblem constant fails to compile until a branch is added here.
 */
fun FileTransferProblem.describe(): String {
    return when (this) {
        FileTransferProblem.TWO_FILES_WITH_SAME_NAME -> MementoStrings.actionProblemsString.twoFilesWithSameName
        FileTransferProblem.TWO_FOLDERS_WITH_SAME_NAME -> MementoStrings.actionProblemsString.twoFoldersWithSameName
        FileTransferProblem.FILE_AND_FOLDER_WITH_SAME_NAME -> MementoStrings.actionProblemsString.fileAndFolderWithSameName
        FileTransferProblem.FILE_HAS_FORBIDDEN_CHARACTERS -> ""
        FileTransferProblem.FILE_HAS_FORBIDDEN_ENDING_CHARACTER -> ""
        FileTransferProblem.FILE_HAS_FORBIDDEN_NAME -> ""
        FileTransferProblem.MULTIPLE_ITEMS_IN_TARGET_FOLDER_WITH_SAME_NAME -> MementoStrings.actionProblemsString.multipleItemsWithSameName
        FileTransferProblem.SOURCE_ITEM_WITH_SAME_NAME -> MementoStrings.actionProblemsString.sourceItemsWithSameName
        FileTransferProblem.SAME_NAME_DIFFERENT_CAPITALISATION -> MementoStrings.actionProblemsString.sameNameDifferentCapitalisation
        FileTransferProblem.NOT_ENOUGH_SPACE -> ""
        FileTransferProblem.EMPTY_FILE_UNALLOWED -> MementoStrings.actionProblemsString.emptyFileUnallowed
    }
}
