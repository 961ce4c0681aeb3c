/*
 * Serializable FileStorageAction holding a list of String-to-PresentableFileItemNode pairs and an
 * unsigned operation id.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class CopySuccess(
    val updatedLoadedFoldersMaps: List<Pair<String, PresentableFileItemNode>>,
    val operationId: UInt
): FileStorageAction()
