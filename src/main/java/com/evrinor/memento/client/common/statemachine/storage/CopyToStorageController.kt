/*
 * Starts a user-requested copy, choosing the path by where source and destination live: a copy
 * within one storage controller goes straight to the item's own copy, while a copy across
 * controllers goes to the cross-controller transfer.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.coroutines.CoroutineScope

internal suspend fun UserFileStorageSubMachine.copyToStorageController(
    action: FileStorageAction,
    operationId: UInt,
    coroutineScope: CoroutineScope
) {
    // Any other action type throws ClassCastException here.
    action as UserRequestedCopy
    //Copied item and item that is being copied into are on the same storage controller
    if (action.sourceFileItem.storageControllerId == action.destinationFolder.storageControllerId) {
        // Progress goes to resultingFileItem, which ignores it; operationId and coroutineScope are
        // used only on the other branch.
        action.sourceFileItem.copy(
            destination = action.destinationFolder,
            modificationsToApply = action.modificationDuringTransfer,
            progress = ::resultingFileItem
        )
    } else {
        this.transferFileItemBetweenStorageControllers(
            sourceFileItem = action.sourceFileItem,
            destinationFolder = action.destinationFolder,
            superMachine = this.superMachine,
            operationId = operationId,
            originAction = action as StorageAction,
            modificationsToApply = action.modificationDuringTransfer,
            parentCoroutineScope = coroutineScope,
        )
    }
}
