/*
 * Serializable FileStorageAction carrying an operation id, a name and a list of
 * FileOperationProblem values.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.components.file_validation.FileOperationProblem
import kotlinx.serialization.Serializable

/**
 * Data class equality compares the problem list element by element, so order matters.
 */
@Serializable
data class RenameOrCreateFolderFailure(
    val operationId: UInt,
    val name: String,
    val problem: List<FileOperationProblem>
): FileStorageAction()
