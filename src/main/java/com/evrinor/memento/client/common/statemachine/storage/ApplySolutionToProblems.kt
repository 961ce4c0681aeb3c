/*
 * Applies one caller-chosen solution to every problem in the list, whatever solution a problem may
 * itself record, and reports the transfer as validated. Each problem yields one
 * ModifyDuringTransfer for its source item. The collected set, with the operation type, original
 * source and target taken from the TransferProblemsAndSolutions, forms a
 * FileTransferValidationSuccess passed to superMachine. An empty list still sends a success with
 * no modifications.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.components.file_validation.FileNameUtils
import com.evrinor.memento.common.components.file_validation.FileTransferSolution
import com.evrinor.memento.common.components.file_validation.UIFileActionProblem
import com.evrinor.memento.common.model.files.ModifyDuringTransfer

suspend fun UserFileStorageSubMachine.applySolutionToProblems(
    solvedProblemList: List<UIFileActionProblem>,
    fileItemTransfer: TransferProblemsAndSolutions,
    solution: FileTransferSolution
) {
    val modifyDuringTransferList: MutableList<ModifyDuringTransfer> = mutableListOf<ModifyDuringTransfer>()
    solvedProblemList.forEach { fileActionProblem ->
        modifyDuringTransferList.add(
            when (solution) {
                // The new name comes from FileNameUtils.autoRenameFile, given the target's name
                // and its parent's current items. A missing source, target or parent throws
                // NullPointerException through the !! operators.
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
            }
        )
    }
    // Converting to a set merges entries that ModifyDuringTransfer's equality treats as equal.
    val modifyDuringTransferSet = modifyDuringTransferList.toSet()
    val fileTransferValidationSuccess =
        FileTransferValidationSuccess(
            operationId = null,
            transferOperation = fileItemTransfer.operationType,
            sourceSet = fileItemTransfer.originalSource.toSet(),
            target = fileItemTransfer.target,
            modificationDuringTransfer = modifyDuringTransferSet
        )
    superMachine.process(fileTransferValidationSuccess)
}
