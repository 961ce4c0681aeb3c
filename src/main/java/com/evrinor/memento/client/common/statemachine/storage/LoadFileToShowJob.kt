/*
 * Opens each folder on a search result's path in the loaded tree of its storage, then reports that
 * tree and the result's node as ShowResultReady.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFolder

/**
 * Opens the folders from the storage root down to a search result, then hands the opened tree and
 * the result's node over for the browser to scroll to.
 */
internal suspend fun UserFileStorageSubMachine.loadFileToShowJob(
    substate: UserFileStorageState,
    storageId: String,
    pathToFile: List<MementoFolder>,
    action: UserRequestedShowSearchResult,
    requestId: ULong
) {
    var tree = substate.loadedFoldersMap[storageId] ?: throw RuntimeException("Accessing storage controller that was not loaded $storageId")
    // Folders are reloaded in list order, and each step works on the tree returned by the previous
    // one. A folder missing from the tree throws NodeNotFound, and nothing is reported.
    pathToFile.forEach { folder ->
        tree = tree.updateNodeByMementoNode(folder) { reloadNodeChildrenByMementoNode(it) } ?: throw NodeNotFound(folder)
    }
    // The result is looked up only after every folder on its path has loaded its children.
    val itemToShow = tree.findNodeByMementoNode(action.searchResultToShow) ?: throw NodeNotFound(action.searchResultToShow)
    superMachine.process(ShowResultReady(storageId, requestId, tree, itemToShow))
}
