/*
 * Describes a serializable FileStorageAction asking to move one file item into destinationFolder.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.ModifyDuringTransfer
import kotlinx.serialization.Serializable

/**
 * The empty-set default lets both callers and serialized input leave out
 * modificationDuringTransfer.
 */
@Serializable
data class UserRequestedMove(
    val sourceFileItem: MementoFileItem,
    val destinationFolder: MementoFolder,
    val modificationDuringTransfer: Set<ModifyDuringTransfer> = emptySet()
): FileStorageAction()
