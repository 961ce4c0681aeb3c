/*
 * File operation problem pairing a source file item with a message text.
 */
package com.evrinor.memento.common.components.file_validation

import com.evrinor.memento.common.model.files.MementoFileItem

data class EmptyFileUnallowed(val source: MementoFileItem, val message: String) : FileOperationProblem
