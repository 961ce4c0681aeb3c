package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.components.file_validation.UIFileActionProblem
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFileItemSerializer
import com.evrinor.memento.common.model.files.MementoFolder
import kotlinx.serialization.Serializable

/**
 * A requested copy or move that hit conflicts in the target, kept with the original request so it
 * can be finished once every problem has a solution.
 */
@Serializable
data class TransferProblemsAndSolutions(
    val operationType: TransferOperationType,
    val originalSource: List<@Serializable(with = MementoFileItemSerializer::class) MementoFileItem>,
    val target: MementoFolder,
    val transferProblems: List<UIFileActionProblem>
)
