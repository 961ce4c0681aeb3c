package com.evrinor.memento.common.components.file_validation

/**
 * One of files in processing list has name that already exists in target folder
 */
data class NameNotUniqueException(
    val name: String,
    val exceptions: List<FileOperationProblem>
) : RuleException()
