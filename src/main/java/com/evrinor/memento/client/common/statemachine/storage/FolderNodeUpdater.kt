/*
 * Returns the success callback for opening a folder. It swaps the opened folder's node for the
 * loaded one in its storage's controller, then sends that controller as UserOpenedFolderSuccess.
 */
package com.evrinor.memento.client.common.statemachine.storage

internal fun folderNodeUpdater(
    substate: UserFileStorageState,
    fileAction: FileStorageAction,
    subMachine: UserFileStorageSubMachine,
): suspend (PresentableFileItemNode) -> Unit {
    return { folderWithChildren ->
        val storageId = folderWithChildren.mementoFileItem.storageControllerId
        val currentController =
            substate.loadedFoldersMap[storageId] ?: throw RuntimeException("Accessing storage controller that was not loaded $storageId")
        // The provider ignores the old node and returns the loaded one; a null result means the
        // folder wasn't found, so this throws.
        val reloadedController =
            currentController.updateNode(
                (fileAction as UserOpenedFolder).folder,
                folderWithChildrenProvider(folderWithChildren),
            )
                ?: throw RuntimeException("Couldn't find file item storage controller $storageId file item ${fileAction.folder}")

        val updatedFoldersMap = listOf(storageId to reloadedController)
        subMachine.superMachine.process(
            UserOpenedFolderSuccess(
                updatedLoadedFoldersMaps = updatedFoldersMap,
            ),
        )
    }
}
