package com.evrinor.memento.common.components.file_validation

import com.evrinor.memento.common.model.files.MementoFileItem

/**
 * File/Folder item has one of forbidden ending characters
 */
data class NameHasForbiddenEndingCharacters(val fileItem: MementoFileItem, val forbiddenEndingCharacters: List<String>) : FileOperationProblem
