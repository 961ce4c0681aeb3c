/*
 * Serializable storage action reporting a completed deletion, carrying folder nodes paired with
 * string keys.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class DeletionSuccess(val operationId: UInt, val updatedLoadedFoldersMaps: List<Pair<String, PresentableFileItemNode>>) : FileStorageAction()
