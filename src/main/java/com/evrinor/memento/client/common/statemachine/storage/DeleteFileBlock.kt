/*
 * Suspend block that deletes the requested file item, passing whether deletion is permanent.
 */
package com.evrinor.memento.client.common.statemachine.storage

class DeleteFileBlock(private val action: FileStorageAction) : suspend () -> Unit {
    override suspend fun invoke() {
        (action as UserRequestedFileDeletion).fileItem.delete((action as UserRequestedFileDeletion).permanentDelete)
    }
}
