/*
 * Success callback for opening a folder: it finds the action-folder tree of the loaded node's
 * storage controller and swaps in the node with its loaded children. It sends the updated tree to
 * the parent state machine as UserOpenedActionFolderSuccess. It works on loadedFoldersActionMap,
 * not loadedFoldersMap.
 */
package com.evrinor.memento.client.common.statemachine.storage

class OpenFolderBlock(
    private val substate: UserFileStorageState,
    private val action: FileStorageAction,
    private val subMachine: UserFileStorageSubMachine
) : suspend (PresentableFileItemNode) -> Unit {
    override suspend fun invoke(folderWithChildren: PresentableFileItemNode) {
        // The controller id comes from the loaded node, while the node to replace is taken from
        // the action.
        val storageControllerId = folderWithChildren.mementoFileItem.storageControllerId

        // A controller without a loaded action tree is treated as an error.
        val foldersActionMap: PresentableFileItemNode = substate.loadedFoldersActionMap[storageControllerId]
            ?: throw RuntimeException("Accessing storage controller that was not loaded $storageControllerId")
        // Replace the opened folder's node with the freshly loaded one
        val updatedFolderMap: PresentableFileItemNode = foldersActionMap.updateNode(
            nodeToFind = (action as UserOpenedActionFolder).folder,
            blockToPerformOnFoundNode = { folderWithChildren }
        )
            ?: throw RuntimeException("Couldn't find file item storage controller $storageControllerId file item ${(action as UserOpenedActionFolder).folder}")
        // The update list holds only this controller's rebuilt tree.
        subMachine.superMachine.process(UserOpenedActionFolderSuccess(listOf(Pair(storageControllerId, updatedFolderMap))))
    }
}
