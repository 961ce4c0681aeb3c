package com.evrinor.memento.common.components.file_validation

import com.evrinor.memento.common.model.files.MementoFileItem

/**
 * File/Folder item has one of forbidden characters
 */
data class NameHasForbiddenCharacters(val fileItem: MementoFileItem, val forbiddenCharacters: List<String>) : FileOperationProblem
