/*
 * Sealed serializable marker that the problem data classes implement.
 */
package com.evrinor.memento.common.components.file_validation

import kotlinx.serialization.Serializable

@Serializable
sealed interface FileOperationProblem {
}
