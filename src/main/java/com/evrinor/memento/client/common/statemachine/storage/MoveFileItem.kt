/*
 * Performs a user-requested move of a file item, called as an extension of the storage
 * sub-machine.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.coroutines.CoroutineScope

/**
 * Any action other than UserRequestedMove fails the cast with a ClassCastException.
 */
internal suspend fun UserFileStorageSubMachine.moveFileItem(
    action: FileStorageAction,
    operationId: UInt,
    scope: CoroutineScope,
) {
    (action as UserRequestedMove).run {
        // Within one storage controller the item is moved directly, otherwise it is copied over and the source deleted
        if (sourceFileItem.storageControllerId == destinationFolder.storageControllerId) {
            sourceFileItem.move(
                destinationFolder,
                modificationsToApply = modificationDuringTransfer,
            )
        } else {
            val copyResult = transferFileItemBetweenStorageControllers(
                sourceFileItem = sourceFileItem,
                destinationFolder = destinationFolder,
                superMachine = superMachine,
                operationId = operationId,
                originAction = action,
                modificationsToApply = modificationDuringTransfer,
                parentCoroutineScope = scope,
            )
            // The source is deleted only after the transfer call returns, so an exception thrown
            // during the copy leaves the source in place.
            sourceFileItem.delete(true)
        }
    }
}
