/*
 * Serializable action for a successful move, carrying string-to-node pairs and its operation id.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class MoveSuccess(val  updatedLoadedFoldersMaps: List<Pair<String, PresentableFileItemNode>>, val operationId: UInt)
    : FileStorageAction()
