/*
 * Requests validation of a file transfer, giving the transfer kind, the source items and the
 * destination folder.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFileItemSerializer
import com.evrinor.memento.common.model.files.MementoFolder
import kotlinx.serialization.Serializable

/**
 * Each source item is encoded and decoded through MementoFileItemSerializer.
 */
@Serializable
data class RequestFileTransferValidation(val transferOperation: TransferOperationType, val sourceSet: Set<@Serializable(with = MementoFileItemSerializer::class) MementoFileItem>, val target: MementoFolder) : FileTransferValidationAction()
