package com.evrinor.memento.common.components.file_validation

import com.evrinor.memento.common.model.files.MementoFileItem

/**
 * Name is one of set of forbidden names
 */
data class NameIsForbidden(val forbiddenNames: List<String>, val fileItem: MementoFileItem, val message: String) :
    FileOperationProblem
