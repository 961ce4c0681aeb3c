/*
 * Describes a serializable FileStorageAction asking to create a folder called name inside
 * destinationFolder.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFolder
import kotlinx.serialization.Serializable

@Serializable
data class UserRequestedFolderCreation(
    val name: String,
    val destinationFolder: MementoFolder
): FileStorageAction()
