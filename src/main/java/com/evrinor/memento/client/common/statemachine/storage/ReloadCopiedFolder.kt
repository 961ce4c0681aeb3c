/*
 * Rebuilds the destination controller's loaded tree after a copy and reports it to the state
 * machine as a CopySuccess. The tree is first synced along the path to the destination folder and
 * that folder's children are reloaded; when a folder was copied, the destination's children are
 * then also closed.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFolder

internal suspend fun UserFileStorageSubMachine.reloadCopiedFolder(action: FileStorageAction, substate: UserFileStorageState, operationId: UInt) {
    action as UserRequestedCopy
    val destinationStorageController = action.destinationFolder.storageControllerId
    // A destination controller missing from loadedFoldersMap throws rather than yielding an empty
    // result; loadedFoldersActionMap must also hold it because of the !! below.
    val presentableFileItemNode =
        substate.loadedFoldersMap[destinationStorageController] ?: throw RuntimeException("Accessing storage controller that was not loaded $destinationStorageController")

    val destinationItemIsFolder = action.sourceFileItem is MementoFolder

    val nodeToSynchronize = action.destinationFolder
    val actionNode = substate.loadedFoldersActionMap[action.destinationFolder.storageControllerId]!!

    val newTree = PresentableFileItemNode.syncPathsToMementoItem(actionNode, presentableFileItemNode, action.destinationFolder)
        .reloadNodeChildrenByMementoNode(nodeToSynchronize)

    val finalTree = if (destinationItemIsFolder) {
        val nodeWithOldFolderRefreshed = newTree.reloadNodeChildrenByMementoNode(action.destinationFolder)
        //Close the children of the refreshed destination folder
        nodeWithOldFolderRefreshed.updateNodeByMementoNode(
            action.destinationFolder,
            ::closeChildren
        ) ?: throw RuntimeException("Node not found ${action.destinationFolder}")
    } else {
        newTree
    }

    // Only the destination controller's tree is sent; trees of other controllers are left out.
    val newMap = listOf(Pair(destinationStorageController, finalTree))
    superMachine.process(CopySuccess(newMap, operationId))
}
