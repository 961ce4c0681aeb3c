/*
 * Serializable FileTransferValidationAction that pairs a transfer id with a chosen
 * FileTransferSolution.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.components.file_validation.FileTransferSolution
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization needs FileTransferSolution to be serializable too.
 */
@Serializable
data class UserClickedApplyToAll(val transferId: UInt, val solutionEnum: FileTransferSolution) : FileTransferValidationAction()
