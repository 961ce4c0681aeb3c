/*
 * Bundles the problems found by a folder comparison with the folder pairs still left for
 * processing.
 */
package com.evrinor.memento.common.components.file_validation

import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.MementoFolderWithFullSubtree
import kotlin.Pair

data class FolderComparisonResult(
    val problemList: List<FileOperationProblem>,
    val foldersLeftToProcess: List<Pair<MementoFolderWithFullSubtree, MementoFolder>>
)
