/*
 * Reloads both folders touched by a move in their storages' loaded trees and reports the updated
 * trees with MoveSuccess.
 */
package com.evrinor.memento.client.common.statemachine.storage

/**
 * After a move, the folder the item left and the destination folder are reloaded in the trees
 * they are shown in; a folder that is not loaded there stays as it is. The action must be a
 * UserRequestedMove.
 */
internal suspend fun UserFileStorageSubMachine.reloadMovedFolders(action: FileStorageAction, substate: UserFileStorageState, operationId: UInt) {
    action as UserRequestedMove
    val foldersToReload = listOfNotNull(action.sourceFileItem.parent, action.destinationFolder)
    // Grouping by storage gives one tree per storage. A move inside one storage yields one pair
    // with both folders reloaded in it, and a move between storages yields two pairs.
    val updatedTrees = foldersToReload.groupBy { it.storageControllerId }.map { (storageId, folders) ->
        var tree = substate.loadedFoldersMap[storageId] ?: throw RuntimeException("Accessing storage controller that was not loaded $storageId")
        // A folder not in the tree leaves the tree as it was instead of throwing.
        folders.forEach { folder ->
            tree = tree.updateNodeByMementoNode(folder) { reloadNodeChildrenByMementoNode(it) } ?: tree
        }
        Pair(storageId, tree)
    }
    superMachine.process(MoveSuccess(updatedTrees, operationId))
}
