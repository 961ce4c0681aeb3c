/*
 * Serializable FileStorageAction pairing the file item the user chose to rename with its requested
 * new name.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFileItem
import kotlinx.serialization.Serializable

@Serializable
data class UserRequestedRename(
    val fileItem: MementoFileItem,
    val newName: String
)  : FileStorageAction()
