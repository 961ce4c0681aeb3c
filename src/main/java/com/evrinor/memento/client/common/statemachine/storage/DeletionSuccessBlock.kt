/*
 * Success callback for a file deletion: it rebuilds the deleted item's parent subtree in its
 * storage controller's loaded folder tree. It then sends the result to the parent state machine as
 * DeletionSuccess.
 */
package com.evrinor.memento.client.common.statemachine.storage

class DeletionSuccessBlock(
    private val action: FileStorageAction,
    private val substate: UserFileStorageState,
    private val subMachine: UserFileStorageSubMachine,
    private val operationId: UInt
) : suspend (Unit) -> Unit {
    override suspend fun invoke(unit: Unit) {
        val storageControllerId = (action as UserRequestedFileDeletion).fileItem.storageControllerId

        // A controller whose folder tree was never loaded causes a RuntimeException.
        val folderMap: PresentableFileItemNode = substate.loadedFoldersMap[storageControllerId]
            ?: throw RuntimeException("Accessing storage controller that was not loaded $storageControllerId")
        // Refreshes the children of the deleted item's parent node; the !! throws if the item has
        // no parent.
        val newFolderMap = folderMap.reloadNodeChildrenByMementoNode((action as UserRequestedFileDeletion).fileItem.parent!!)
        // Only the affected controller is in the update list.
        val updatedFoldersMap: List<Pair<String, PresentableFileItemNode>> =
            listOf(Pair(storageControllerId, newFolderMap))
        subMachine.superMachine.process(
            DeletionSuccess(
                operationId,
                updatedFoldersMap
            )
        )
    }
}
