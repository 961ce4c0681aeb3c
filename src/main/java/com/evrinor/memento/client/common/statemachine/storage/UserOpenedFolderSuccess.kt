/*
 * Serializable storage action holding a list of string keys paired with file item nodes.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class UserOpenedFolderSuccess(val updatedLoadedFoldersMaps: List<Pair<String, PresentableFileItemNode>>) : FileStorageAction()
