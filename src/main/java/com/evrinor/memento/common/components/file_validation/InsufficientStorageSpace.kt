/*
 * Reports that the target lacks the free space an operation requires.
 */
package com.evrinor.memento.common.components.file_validation

data class InsufficientStorageSpace(
    val targetFreeSpaceSize: ULong,
    val requiredSize: ULong
) : FileOperationProblem {

}
