package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.coroutines.CoroutineScope

/**
 * Builds the suspend block that runs a storage action through handleTokenExceptions, wiring the
 * sub-machine's generic failure, success and cleanup handlers for this operation.
 */
internal fun runFileStorageAction(
    fileStorageAction: FileStorageAction,
    operationId: UInt,
    substate: UserFileStorageState
): suspend UserFileStorageSubMachine.(CoroutineScope) -> Unit = {
    handleTokenExceptions(
        fileStorageAction,
        operationId,
        this.storageActionFailureHandler(operationId, fileStorageAction),
        this.storageActionSuccessHandler(fileStorageAction, substate, operationId),
        this.storageActionCleanup(fileStorageAction)
    )
}
