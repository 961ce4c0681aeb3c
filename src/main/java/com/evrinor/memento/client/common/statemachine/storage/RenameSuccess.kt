/*
 * Serializable storage action that carries the refreshed folder-node pairs and the id of the
 * rename operation it belongs to.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class RenameSuccess(
    val updatedLoadedFoldersMaps: List<Pair<String, PresentableFileItemNode>>,
    val operationId: UInt
) : FileStorageAction()
