/*
 * Serializable data record that pairs an operation id with the list of UIFileActionProblem
 * entries, as one subtype of FileTransferValidationAction.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.components.file_validation.UIFileActionProblem
import kotlinx.serialization.Serializable

@Serializable
data class FileTransferSourceValidationFailure(
    val operationId: UInt,
    val failureList: List<UIFileActionProblem>
) : FileTransferValidationAction()
