/*
 * Serializable file-transfer validation action that records one chosen solution for a whole
 * transfer, keyed only by transferId, with no problem id.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.components.file_validation.FileTransferSolution
import kotlinx.serialization.Serializable

@Serializable
data class UserSolvedMultipleTransferProblems (
    val transferId: UInt,
    val solutionEnum: FileTransferSolution
): FileTransferValidationAction()
