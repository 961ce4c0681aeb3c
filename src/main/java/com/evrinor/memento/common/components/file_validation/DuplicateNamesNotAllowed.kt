/*
 * File operation problem holding only the flagged file item, compared by value.
 */
package com.evrinor.memento.common.components.file_validation

import com.evrinor.memento.common.model.files.MementoFileItem

data class DuplicateNamesNotAllowed(val fileItem: MementoFileItem) : FileOperationProblem
