/*
 * Builds the folder-creation step for the storage sub machine. folderCreator does the work and
 * createdFolderHandler handles success, both sharing one operationId, all run under
 * handleTokenExceptions.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.coroutines.CoroutineScope

internal fun fileStorageFolderCreation(
    fileAction: FileStorageAction,
    operationId: UInt,
    substate: UserFileStorageState,
): suspend (UserFileStorageSubMachine, CoroutineScope) -> Unit {
    // Runs folder creation through token exception handling.
    return { subMachine, scope ->
        subMachine.handleTokenExceptions((fileAction as StorageAction), operationId, createFolderOperation(subMachine, operationId, fileAction), createdFolderHandler(substate, subMachine, operationId), folderCreator(fileAction))
    }
}
