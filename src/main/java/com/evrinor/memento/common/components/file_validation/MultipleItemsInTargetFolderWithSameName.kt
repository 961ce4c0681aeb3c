/*
 * Problem pairing a source item with a target-folder item sharing its name.
 */
package com.evrinor.memento.common.components.file_validation

import com.evrinor.memento.common.model.files.MementoFileItem

data class MultipleItemsInTargetFolderWithSameName(val source: MementoFileItem, val target:MementoFileItem): FileOperationProblem
