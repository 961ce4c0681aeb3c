package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.coroutines.CoroutineScope

internal suspend fun UserFileStorageSubMachine.copyToStorageController(
    action: FileStorageAction,
    operationId: Int,
    coroutineScope: CoroutineScope
) {
    action as UserRequestedCopy
    //Copied item and item that is being copied into are on the same storage controller
    if (action.sourceFileItem.storageControllerId == action.destinationFolder.storageControllerId) {
        // The resulting item callback ignores its value, so success is not reported to the super
        // machine from this branch.
        action.sourceFileItem.copy(
            destinationFolder = action.destinationFolder,
            closeAtAll = action.modificationDuringTransfer,
            resultingFileItemCallback = ::resultingFileItem
        )
    } else {
        // This branch receives the super machine and operation id so the transfer can report its
        // own outcome.
        this.transferFileItemBetweenStorageControllers(
            sourceFileItem = action.sourceFileItem,
            destinationFolder = action.destinationFolder,
            superMachine = this.superMachine,
            operationId = operationId,
            terminalAction = action as StorageAction,
            closeAtAll = action.modificationDuringTransfer,
            coroutineScope = coroutineScope,
        )
    }
}
