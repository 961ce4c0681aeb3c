package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.statemachine.StateMachine

import kotlinx.datetime.Instant

import kotlin.jvm.internal.Ref

/**
 * Progress callback taking (isUpload, bytes). The Ref and map arguments are shared with the
 * caller, so totals persist across calls.
 */
internal class CopyResultCallback(
    private val downloadedBytes: MutableMap<String, ULong>,
    private val randomId: String,
    private val uploadedBytes: MutableMap<String, ULong>,
    private val lastUpdate: Ref.ObjectRef<Instant>,
    private val storageSubMachine: UserFileStorageSubMachine,
    private val totalBytesUploaded: Ref.LongRef,
    private val totalBytesToTransfer: Ref.LongRef,
    private val superMachine: StateMachine,
    private val operationId: Int,
    private val totalFilesCopied: Ref.IntRef,
    private val totalNumberOfFilesToCopy: Ref.IntRef
) : (Boolean, ULong) -> Unit {
    /**
     * transferedSoFar overwrites the entry under randomId, so repeated calls replace that
     * transfer's count instead of adding to it.
     */
    override fun invoke(isUpload: Boolean, transferedSoFar: ULong) {
        if (!isUpload) {
            downloadedBytes[randomId] = transferedSoFar
        } else {
            uploadedBytes[randomId] = transferedSoFar
        }
        // Progress is recomputed after every callback from both maps.
        updateProgress(
            lastUpdate = lastUpdate,
            storageSubMachine = storageSubMachine,
            uploadedBytes = uploadedBytes,
            downloadedBytes = downloadedBytes,
            totalBytesUploaded = totalBytesUploaded,
            totalBytesToTransfer = totalBytesToTransfer,
            superMachine = superMachine,
            operationId = operationId,
            totalFilesCopied = totalFilesCopied,
            totalNumberOfFilesToCopy = totalNumberOfFilesToCopy
        )
    }
}
