/*
 * Rule exception that carries a whole list of file operation problems in one throw.
 */
package com.evrinor.memento.common.components.file_validation

data class FileNameProblemException(
    val exceptions: List<FileOperationProblem>,
) : RuleException()
