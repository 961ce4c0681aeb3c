/*
 * Problem for two items with the same name; the target may be null and the operation type defaults
 * to TRANSFER.
 */
package com.evrinor.memento.common.components.file_validation

import com.evrinor.memento.common.model.files.MementoFileItem

data class FilesWithSameName(val source: MementoFileItem, val target: MementoFileItem?, val operationType: FileOperationType = FileOperationType.TRANSFER) : FileOperationProblem
