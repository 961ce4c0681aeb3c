/*
 * Records a successful transfer validation as a serializable action holding the operation kind,
 * source items, target folder and modifications noted during transfer.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFileItemSerializer
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.ModifyDuringTransfer
import kotlinx.serialization.Serializable

/**
 * Each source item goes through MementoFileItemSerializer; modificationDuringTransfer may be
 * missing from serialized input and then decodes as an empty set.
 */
@Serializable
data class FileTransferValidationSuccess(
    val operationId: UInt?,
    val transferOperation: TransferOperationType,
    val sourceSet: Set<@Serializable(with = MementoFileItemSerializer::class) MementoFileItem>,
    val target: MementoFolder,
    val modificationDuringTransfer: Set<ModifyDuringTransfer> = setOf()
): FileTransferValidationAction()
