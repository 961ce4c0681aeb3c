/*
 * Serializable data record that pairs an operation id with one TransferProblemsAndSolutions value,
 * as a further FileTransferValidationAction subtype.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class FileTransferTransferValidationFailure(
    val operationId: UInt,
    val transferProblemsAndSolutions: TransferProblemsAndSolutions
) : FileTransferValidationAction()
