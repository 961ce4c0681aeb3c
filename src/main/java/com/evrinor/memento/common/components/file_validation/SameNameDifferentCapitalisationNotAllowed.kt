/*
 * Problem reported when a name matches an existing item only up to letter case. The operation type
 * defaults to TRANSFER.
 */
package com.evrinor.memento.common.components.file_validation

import com.evrinor.memento.common.model.files.MementoFileItem

data class SameNameDifferentCapitalisationNotAllowed(
    val fileItem: MementoFileItem,
    val operationType: FileOperationType = FileOperationType.TRANSFER,
) : FileOperationProblem
