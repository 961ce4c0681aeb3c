/*
 * Serializable storage action holding string-keyed folder nodes as ordered pairs, so repeated keys
 * remain possible.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class UserOpenedActionFolderSuccess(val updatedLoadedFoldersMaps: List<Pair<String, PresentableFileItemNode>>): FileStorageAction()
