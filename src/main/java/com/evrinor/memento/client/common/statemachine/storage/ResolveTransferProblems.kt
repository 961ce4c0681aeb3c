/*
 * Resolves a transfer's problems using the solution stored on each problem, then reports the
 * transfer as validated to superMachine. Each problem maps to one ModifyDuringTransfer. RENAME
 * derives a name from the target's name and the items already in its parent. REPLACE passes null
 * for the name and true as the third argument.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.components.file_validation.FileNameUtils
import com.evrinor.memento.common.components.file_validation.FileTransferSolution
import com.evrinor.memento.common.model.files.ModifyDuringTransfer

suspend fun UserFileStorageSubMachine.resolveTransferProblems(transferWithSolution: TransferProblemsAndSolutions) {
    val modifyDuringTransferList:MutableList<ModifyDuringTransfer> = mutableListOf<ModifyDuringTransfer>()
    transferWithSolution.transferProblems.forEach { fileActionProblem ->
        modifyDuringTransferList.add(
            when (fileActionProblem.problemSolution) {
                FileTransferSolution.RENAME -> {
                    ModifyDuringTransfer(
                        fileActionProblem.sourceFileItem!!,
                        FileNameUtils.autoRenameFile(
                            fileActionProblem.targetFileItem!!.name,
                            fileActionProblem.targetFileItem!!.parent!!.listFileItems()
                        )
                    )
                }
                FileTransferSolution.REPLACE -> {
                    ModifyDuringTransfer(
                        fileActionProblem.sourceFileItem!!,
                        null,
                        true

                    )
                }
                // The throw happens inside forEach, so nothing is sent to superMachine even when
                // earlier problems were already mapped.
                null -> {
                    // A problem without a chosen solution fails the whole transfer
                    throw RuntimeException("Unsolved problem $fileActionProblem")
                }
            }
        )
    }
    // Duplicates, as judged by ModifyDuringTransfer equality, collapse into one entry here.
    val modifyDuringTransferSet = modifyDuringTransferList.toSet()
    // The transfer's operation type and target pass through unchanged, the original source list
    // becomes a set, and operationId stays null.
    val fileTransferValidationSuccess =
        FileTransferValidationSuccess(
            operationId = null,
            transferOperation = transferWithSolution.operationType,
            sourceSet = transferWithSolution.originalSource.toSet(),
            target = transferWithSolution.target,
            modificationDuringTransfer = modifyDuringTransferSet
        )
    superMachine.process(fileTransferValidationSuccess)
}
