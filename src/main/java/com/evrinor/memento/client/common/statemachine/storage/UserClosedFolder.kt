/*
 * Serializable FileStorageAction that carries the PresentableFileItemNode of the closed folder.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class UserClosedFolder(val folder: PresentableFileItemNode): FileStorageAction()
