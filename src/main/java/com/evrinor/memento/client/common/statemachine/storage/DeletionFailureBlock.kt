/*
 * Failure callback for a file deletion: it reports a DeletionFailure to the parent state machine
 * with the operation id, the file item and the exception message.
 */
package com.evrinor.memento.client.common.statemachine.storage

class DeletionFailureBlock(
    private val subMachine: UserFileStorageSubMachine,
    private val operationId: UInt,
    private val action: FileStorageAction
) : suspend (Exception) -> Unit {

    override suspend fun invoke(exception: Exception) {
        // A null exception message is replaced with a fixed fallback text.
        subMachine.superMachine.process(
            DeletionFailure(
                operationId,
                (action as UserRequestedFileDeletion).fileItem,
                exception.message ?: "Unknown reason"
            )
        )
    }
}
