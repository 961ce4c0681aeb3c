package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.coroutines.CoroutineScope

internal fun fileStorageFolderCreation(
    fileAction: FileStorageAction,
    operationId: Int,
    substate: UserFileStorageState,
): suspend (UserFileStorageSubMachine, CoroutineScope) -> Unit {
    // Runs folder creation through token exception handling, with the operation id passed on as
    // unsigned.
    return { subMachine, scope ->
        subMachine.handleTokenExceptions((fileAction as StorageAction), operationId.toUInt(), createFolderOperation(subMachine, operationId, fileAction), createdFolderHandler(substate, subMachine, operationId), folderCreator(fileAction))
    }
}
