/*
 * Records byte counts for each file of a folder transfer and turns them into progress events sent
 * at most once per two seconds. A CopyResultCallback is handed a direction flag and a running byte
 * count, stores that count under its randomId in the download or upload map, and then calls
 * updateProgress with state held in Ref holders and maps that the caller owns. updateProgress
 * checks and moves lastUpdate on the calling thread, then launches a coroutine in the sub-machine
 * scope that builds a TransferProgressUpdate and passes it to the super machine.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.statemachine.StateMachine

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.time.Duration.Companion.seconds

import kotlin.jvm.internal.Ref

/**
 * Implements the function type so an instance can be given wherever a (Boolean, ULong) -> Unit
 * progress listener is expected; it writes only the randomId key of each map.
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
    private val operationId: UInt,
    private val totalFilesCopied: Ref.IntRef,
    private val totalNumberOfFilesToCopy: Ref.IntRef
) : (Boolean, ULong) -> Unit {
    /**
     * The count replaces the earlier entry for randomId instead of adding to it, so
     * transferedSoFar has to be the running total for that file.
     */
    override fun invoke(isUpload: Boolean, transferedSoFar: ULong) {
        if (!isUpload) {
            downloadedBytes[randomId] = transferedSoFar
        } else {
            uploadedBytes[randomId] = transferedSoFar
        }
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

/**
 * Sends the progress of a folder transfer, at most once per two seconds measured from lastUpdate:
 * finished files count with their full size, running uploads with the bytes sent so far.
 */
internal fun updateProgress(
    lastUpdate: Ref.ObjectRef<Instant>,
    storageSubMachine: UserFileStorageSubMachine,
    uploadedBytes: MutableMap<String, ULong>,
    downloadedBytes: MutableMap<String, ULong>,
    totalBytesUploaded: Ref.LongRef,
    totalBytesToTransfer: Ref.LongRef,
    superMachine: StateMachine,
    operationId: UInt,
    totalFilesCopied: Ref.IntRef,
    totalNumberOfFilesToCopy: Ref.IntRef
) {
    val now = Clock.System.now()
    // lastUpdate is moved before the coroutine runs, so the next call is throttled at once; with a
    // report at 10.0 s, a call at 11.5 s returns, one at 12.0 s reports.
    if (now - lastUpdate.element < 2.seconds) return
    lastUpdate.element = now
    storageSubMachine.launchInSubMachineScope {
        val currentUploadBytesInProgress = uploadedBytes.values.fold(0uL) { acc, bytes -> acc + bytes }
        // Example: 1000 finished bytes plus in-flight uploads of 200 and 300 gives 1500.
        val totalBytesTransferred = totalBytesUploaded.element.toULong() + currentUploadBytesInProgress
        // A transfer of empty files only divides by one
        val noBytesToTransferWorkaroundSize = if (totalBytesToTransfer.element == 0L) 1uL else totalBytesToTransfer.element.toULong()
        // bytesCopied carries only finished bytes while the percentage also counts in-flight
        // uploads; 1500 of 3000 gives 50.0.
        superMachine.process(
            TransferProgressUpdate(
                operationId = operationId,
                filesCopied = totalFilesCopied.element.toUInt(),
                totalFiles = totalNumberOfFilesToCopy.element.toUInt(),
                bytesCopied = totalBytesUploaded.element.toULong(),
                totalBytes = totalBytesToTransfer.element.toULong(),
                percentageComplete = totalBytesTransferred.toDouble() / noBytesToTransferWorkaroundSize.toDouble() * 100.0
            )
        )
    }
}
