package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.coroutines.CoroutineScope

/**
 * Builds the suspend block that runs a deletion through handleTokenExceptions, wiring its
 * failure, success and delete blocks for this operation.
 */
internal fun runFileStorageAction(
    fileStorageAction: FileStorageAction,
    operationId: UInt,
    substate: UserFileStorageState
): suspend UserFileStorageSubMachine.(CoroutineScope) -> Unit = {
    handleTokenExceptions(
        fileStorageAction,
        operationId,
        DeletionFailureBlock(this, operationId, fileStorageAction),
        DeletionSuccessBlock(fileStorageAction, substate, this, operationId),
        DeleteFileBlock(fileStorageAction)
    )
}
