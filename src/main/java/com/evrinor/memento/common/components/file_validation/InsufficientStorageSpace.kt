package com.evrinor.memento.common.components.file_validation

/**
 * The private constructor means no code outside this class can create it directly.
 */
data class InsufficientStorageSpace private constructor(
    val targetFreeSpaceSize: ULong,
    val requiredSize: ULong
) : FileOperationProblem {

}
