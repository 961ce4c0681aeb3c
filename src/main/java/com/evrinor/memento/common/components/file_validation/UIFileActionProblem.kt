/*
 * Describes one file action problem as a serializable value: an id and a type are required, while
 * the files, the solution and the message default to null.
 */
package com.evrinor.memento.common.components.file_validation

import com.evrinor.memento.common.model.files.MementoFileItem
import kotlinx.serialization.Serializable

@Serializable
data class UIFileActionProblem(
    val problemId: UInt,
    val sourceFileItem: MementoFileItem? = null,
    val targetFileItem: MementoFileItem? = null,
    val problemType: FileTransferProblem,
    val problemSolution: FileTransferSolution? = null,
    val message: String? = null
)
