package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.FileTransferStep
import kotlinx.serialization.Serializable

/**
 * Progress update for file transfer operations
 */
@Serializable
data class TransferProgressUpdate(
    val operationId: UInt,
    val filesCopied: UInt,
    val totalFiles: UInt,
    val bytesCopied: ULong,
    val totalBytes: ULong,
    val percentageComplete: Double,
    val step: FileTransferStep = FileTransferStep.GETTING_DOWNLOAD_STREAM
) : FileStorageAction()
