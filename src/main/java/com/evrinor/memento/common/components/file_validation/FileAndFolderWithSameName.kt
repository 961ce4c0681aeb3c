/*
 * Problem pairing a source item with an optional target; the operation type defaults to TRANSFER
 * when omitted.
 */
package com.evrinor.memento.common.components.file_validation

import com.evrinor.memento.common.model.files.MementoFileItem

data class FileAndFolderWithSameName(val source: MementoFileItem, val target: MementoFileItem?, val operationType: FileOperationType = FileOperationType.TRANSFER) : FileOperationProblem
