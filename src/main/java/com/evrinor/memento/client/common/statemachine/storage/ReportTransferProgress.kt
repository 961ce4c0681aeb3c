/*
 * Sends progress for a single file to the super machine, reported as zero of one files copied.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.statemachine.StateMachine
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem

internal suspend fun reportTransferProgress(
    superMachine: StateMachine,
    operationId: UInt,
    bytesProcessed: ULong,
    sourceItem: MementoFileItem,
    emptyFileWorkaround: ULong
) {
    // The cast throws for any item that is not a MementoFile; the percentage divides by
    // emptyFileWorkaround, not the size, so 512 over 2048 gives 25.0.
    superMachine.process(
        TransferProgressUpdate(
        operationId,
        0u,
        1u,
        bytesProcessed,
        (sourceItem as MementoFile).size,
        bytesProcessed.toDouble() / emptyFileWorkaround.toDouble() * 100.0
    )
    )
}
