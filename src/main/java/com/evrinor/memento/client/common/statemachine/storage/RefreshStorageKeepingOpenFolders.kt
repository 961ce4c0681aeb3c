/*
 * Builds a suspend handler on UserFileStorageSubMachine that refreshes a storage subtree while
 * keeping folders open. The operation walks root twice: first it records the file ids of open
 * nodes, then it reloads the children of folders whose id was recorded. onSuccess takes the
 * refreshed root, looks up the loaded tree of its storageControllerId, replaces root there and
 * sends RefreshRootSuccess. A missing storage or a root not found in its tree throws. The
 * CoroutineScope parameter is not used, and an action that isn't a StorageAction fails the cast.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFolder
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the handler run for a storage action: on success it swaps the refreshed root into the
 * loaded folder map, on failure it reloads children of folders that were open.
 */
internal fun refreshStorageKeepingOpenFolders(action: FileStorageAction, substate: UserFileStorageState, root: PresentableFileItemNode): suspend UserFileStorageSubMachine.(CoroutineScope) -> Unit = {
    handleTokenExceptions(action as StorageAction, onSuccess = { refreshedRoot ->
        val storageId = refreshedRoot.mementoFileItem.storageControllerId
        val folderMap = substate.loadedFoldersMap[storageId] ?: throw RuntimeException("Accessing storage controller that was not loaded $storageId")
        val newFolderMap = folderMap.updateNode(root) { refreshedRoot }
        if (newFolderMap == null) {
            // A null result means root was not found in the folder map, so the refresh is
            // rejected.
            throw RuntimeException("Couldn't find file item storage controller $storageId file item ${refreshedRoot.mementoFileItem}")
        }
        superMachine.process(RefreshRootSuccess(storageId, newFolderMap))
    }, operation = {
        // Remember which folders were open, then reload the children of those folders
        val openNodeSet = mutableSetOf<String>()
        root.modifyAll { _, current ->
            if (current.isOpen) {
                // Open folders are keyed by file id, so the second pass matches nodes by id rather
                // than by identity.
                openNodeSet.add(current.mementoFileItem.location.provideFileId())
            }
            // Returning the node unchanged makes this pass a read-only walk.
            current
        }
        root.suspendableModifyAll { _, current ->
            val open = if (current.mementoFileItem is MementoFolder) {
                // Open state comes from the set built before any node changed, not from
                // current.isOpen. A folder therefore counts as open when any node with the same
                // file id was open.
                if (openNodeSet.contains(current.mementoFileItem.location.provideFileId())) {
                    true
                } else {
                    false
                }
            } else {
                false
            }
            if (open) {
                // Only folders whose id was recorded as open reload children; files and closed
                // folders stay as they are.
                current.loadChildren()
            } else {
                // Files and unrecorded folders come back as the same node.
                current
            }
        }

    })
}
