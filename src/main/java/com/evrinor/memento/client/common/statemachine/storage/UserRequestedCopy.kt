/*
 * Serializable FileStorageAction that carries an item, a destination folder and an optional set of
 * ModifyDuringTransfer values.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.ModifyDuringTransfer
import kotlinx.serialization.Serializable

@Serializable
data class UserRequestedCopy(
    val sourceFileItem: MementoFileItem,
    val destinationFolder: MementoFolder,
    val modificationDuringTransfer: Set<ModifyDuringTransfer> = setOf()
) : FileStorageAction()
