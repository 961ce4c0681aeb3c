/*
 * Serializable file-storage action reporting a successful folder creation, carrying its operation
 * id and updated folder entries as string-keyed node pairs.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class CreateFolderSuccess(
    val updatedLoadedFoldersMaps: List<Pair<String, PresentableFileItemNode>>,
    val operationId: UInt
) : FileStorageAction()
