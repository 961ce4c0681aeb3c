package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.coroutines.CoroutineScope

internal suspend fun UserFileStorageSubMachine.moveJob(
    action: FileStorageAction,
    operationId: UInt,
    substate: UserFileStorageState,
    scope: CoroutineScope,
) {
    // The first handler cancels the job and returns the exception, the second reports a removed
    // account token, the third runs the move.
    handleTokenExceptions(action, operationId, { exception ->
        jobCanceled(operationId)
        exception
    }, {
        notifyTokenRemoved(exception = it)
    }, {
        moveFileItem(action, operationId, scope)
    })
}
