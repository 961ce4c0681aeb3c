/*
 * Runs a copy under handleTokenExceptions with three lambdas. Failures go to handleCopyJobFailure
 * with the operation id. The destination folder is reloaded with reloadCopiedFolder.
 * copyToStorageController does the copy in scope.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.coroutines.CoroutineScope

/**
 * Runs a copy: the copy itself, then a reload of the destination, or a CopyFailure.
 */
internal suspend fun UserFileStorageSubMachine.copyJob(
    action: FileStorageAction,
    operationId: UInt,
    substate: UserFileStorageState,
    scope: CoroutineScope,
) {
    handleTokenExceptions(action, operationId, {
        handleCopyJobFailure(operationId, it)
    }, {
        reloadCopiedFolder(action, substate, operationId)
    }, {
        copyToStorageController(action, operationId, scope)
    })
}
