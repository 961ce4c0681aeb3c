package com.evrinor.memento.common.components.file_validation

import com.evrinor.memento.common.model.files.MementoFileItem

/**
 * Complete folder tree exists in target folder as well
 */
data class FoldersWithSameName(
    val source: MementoFileItem,
    val target: MementoFileItem?,
    val operationType: FileOperationType = FileOperationType.TRANSFER
): FileOperationProblem
