/*
 * Handles a failed copy job: the stack trace is always printed, then a CopyFailure goes to the
 * state machine unless the job was cancelled.
 */
package com.evrinor.memento.client.common.statemachine.storage

import java.util.concurrent.CancellationException

internal suspend fun UserFileStorageSubMachine.handleCopyJobFailure(
    operationId: UInt,
    e: Exception
) {
    e.printStackTrace()
    if(e is CancellationException) {
        //NOOP
    }
    else {
        superMachine.process(
            CopyFailure(
                reason = e.message ?: "Unknown failure",
                operationId = operationId
            )
        )
    }
}
