/*
 * Builds the folder-opening step. folderChildrenLoader loads the opened folder's children and
 * folderNodeUpdater writes them into the loaded controller, under handleTokenExceptions with no
 * operation id.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.coroutines.CoroutineScope

internal fun fileStorageFolderOpening(
    fileAction: FileStorageAction,
    substate: UserFileStorageState,
): suspend (UserFileStorageSubMachine, CoroutineScope) -> Unit {
    return { subMachine, scope ->
        // The third handler keeps its default value
        subMachine.handleTokenExceptions((fileAction as StorageAction), null, onSuccess = folderNodeUpdater(substate, fileAction, subMachine), operation = folderChildrenLoader(fileAction))
    }
}
