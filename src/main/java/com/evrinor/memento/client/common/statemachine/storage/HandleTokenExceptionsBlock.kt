/*
 * Runs a folder-open request through the sub-machine's token-exception handling.
 * LoadFolderChildrenBlock is the operation, and OpenFolderBlock receives the loaded node on
 * success. The action must be a StorageAction, or the cast throws.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.coroutines.CoroutineScope

class HandleTokenExceptionsBlock(
    private val action: FileStorageAction,
    private val substate: UserFileStorageState
) : suspend (UserFileStorageSubMachine, CoroutineScope) -> Unit {
    override suspend fun invoke(subMachine: UserFileStorageSubMachine, scope: CoroutineScope) {
        subMachine.handleTokenExceptions(
            action as StorageAction,
            null,
            onSuccess = OpenFolderBlock(substate, action, subMachine),
            operation = LoadFolderChildrenBlock(action)
        )
    }

}
