/*
 * Provides helpers on StorageController that Java sees as static methods of StorageControllerKt:
 * one maps a controller's runtime class to a SupportedStorageProviderType, the other builds a
 * folder's complete tree breadth-first.
 */
@file:JvmName("StorageControllerKt")

package com.evrinor.memento.common.components

import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.MementoFolderWithFullSubtree
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType

/**
 * Type checks run in order and the first match wins; any other implementation throws.
 */
public fun StorageController.toSupportedStorageProviderEnum(): SupportedStorageProviderType {
    return when (this) {
        is GoogleRemoteStorageController -> SupportedStorageProviderType.GOOGLE_GDRIVE
        is OneDriveRemoteStorageController -> SupportedStorageProviderType.MICROSOFT_ONEDRIVE
        is DropboxRemoteStorageController -> SupportedStorageProviderType.DROPBOX
        is LocalStorageController -> SupportedStorageProviderType.LOCAL
        is FakeStorageController -> SupportedStorageProviderType.TEST
        else -> throw RuntimeException("Not yet supported conversion to supported storage provider from: $this")
    }
}

/**
 * For root with subfolders A and B, where A holds C, folders are listed in the order root, A, B,
 * C.
 */
public suspend fun StorageController.defaultLoadFullSubtree(
    source: MementoFolder
): MementoFolderWithFullSubtree {
    val rootWithSubTree = MementoFolderWithFullSubtree(source, mutableListOf())
    val folderQueue =
        ArrayDeque<MementoFolderWithFullSubtree>()
    folderQueue.addFirst(rootWithSubTree)
    while (folderQueue.isNotEmpty()) {
        val currentFolder = folderQueue.removeFirst()
        // One listing per folder; items that are neither MementoFile nor MementoFolder are dropped
        // by both filters.
        val remoteChildren = currentFolder.mementoFolder.listFileItems()
        val fileChildren = remoteChildren.filterIsInstance<MementoFile>().toMutableList()
        val folderChildren = remoteChildren.filterIsInstance<MementoFolder>()
        currentFolder.fileChildren = fileChildren
        currentFolder.folderChildren = folderChildren.map {
            MementoFolderWithFullSubtree(it)
        }.toMutableList()
        // The queued nodes are the same objects stored in the parent, so filling them later
        // completes the tree under rootWithSubTree; an empty folder queues nothing.
        val mutableFolderChildren = currentFolder.folderChildren
        folderQueue.addAll(mutableFolderChildren)
    }
    return rootWithSubTree
}
