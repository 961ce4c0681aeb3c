/*
 * Serializable file-transfer validation action that records one chosen solution for a single
 * problem, addressed by both transferId and problemId within that transfer.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.components.file_validation.FileTransferSolution
import kotlinx.serialization.Serializable

@Serializable
data class UserSolvedSingleTransferProblem(
    val transferId: UInt,
    val problemId: UInt,
    val solutionEnum: FileTransferSolution
): FileTransferValidationAction()
