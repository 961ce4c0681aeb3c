package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.coroutines.CoroutineScope

internal suspend fun UserFileStorageSubMachine.moveJob(
    action: FileStorageAction,
    operationId: UInt,
    substate: UserFileStorageState,
    scope: CoroutineScope,
) {
    // The first handler reports a failed move, the second reloads the folders the item left and
    // entered, the third runs the move.
    handleTokenExceptions(action, operationId, { exception ->
        jobCanceled(operationId, exception)
    }, {
        reloadMovedFolders(action, substate, operationId)
    }, {
        moveFileItem(action, operationId, scope)
    })
}
