/*
 * A serializable folder record whose listing, lookup, upload, create, rename, delete, move and
 * copy operations each hand this folder to the attached storage controller. That controller is
 * transient, so a deserialized folder holds null there and any operation fails on the !! until a
 * controller is assigned. loadAllChildren builds a live tree by listing each folder in turn.
 * printFileTree makes no controller calls and renders only what the children field already holds.
 */
package com.evrinor.memento.common.model.files

import com.evrinor.memento.common.components.AccountCommunicatorExceptions
import com.evrinor.memento.common.components.StorageController
import com.evrinor.memento.common.model.FileHashAndAlgorithm
import com.evrinor.memento.common.util.OkioTransferSource
import com.evrinor.utils.logging.times
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * children is the only property that is not an override, and only printFileTree reads it;
 * listFileItems and loadAllChildren never fill it in.
 */
@Serializable
data class MementoFolder(
    override val storageControllerId: String,
    @Transient
    override var storageController: StorageController? = null,
    override val name: String,
    override val location: MementoFileLocation,
    override val parent: MementoFolder? = null,
    override val owner: MementoFileOwner? = null,
    override val isShared: Boolean = false,
    @Serializable(InstantIso8601Serializer::class)
    override val lastTouched: Instant? = null,
    override val isHidden: Boolean = false,
    val children: List<MementoFileItem>? = null
) : MementoFileItem() {

    suspend fun listFileItems(): List<MementoFileItem> {
        return storageController!!.listFiles(this)
    }

    @Throws(AccountCommunicatorExceptions.FileItemDoesNotExistException::class)
    suspend fun getFolder(name: String): MementoFolder {
        return storageController!!.getFolder(this, name)
    }

    /**
     * Every argument is forwarded unchanged. Unless a caller says otherwise, overwrite stays false
     * and no expected hash is passed.
     */
    suspend fun uploadFile(
        name: String,
        source: OkioTransferSource,
        fileSize: ULong,
        overwrite: Boolean = false,
        expectedSourceHashAndAlgorithm: FileHashAndAlgorithm? = null,
        progress: suspend (ULong) -> Unit
    ): MementoFile {
        return storageController!!.uploadFile(this, name, source, fileSize, overwrite, expectedSourceHashAndAlgorithm, progress)
    }

    /**
     * Unlike getFolder and getFile, the controller takes the new name first and this folder
     * second.
     */
    suspend fun createFolder(name: String): MementoFolder {
        return storageController!!.createFolder(name, this)
    }

    @Throws(AccountCommunicatorExceptions.FileItemDoesNotExistException::class)
    suspend fun getFile(name: String): MementoFile {
        return storageController!!.getFile(this, name)
    }

    override suspend fun rename(newName: String): MementoFileItem {
        return storageController!!.rename(this, newName)
    }

    override suspend fun delete(permanentDelete: Boolean) {
        storageController!!.delete(this, permanentDelete)
    }

    override suspend fun move(
        destination: MementoFolder,
        newName: String?,
        overwrite: Boolean,
        modificationsToApply: Set<ModifyDuringTransfer>,
        progress: suspend (ULong) -> Unit
    ): MementoFileItem {
        return storageController!!.moveFileItem(this, destination, newName, overwrite, modificationsToApply, progress)
    }

    override suspend fun copy(
        destination: MementoFolder,
        newName: String?,
        overwrite: Boolean,
        modificationsToApply: Set<ModifyDuringTransfer>,
        progress: suspend (ULong) -> Unit
    ): MementoFileItem {
        return storageController!!.copyFileItem(this, destination, newName, overwrite, modificationsToApply, progress)
    }

    // Walks the folder tree breadth-first, listing each folder's contents through the storage controller
    suspend fun loadAllChildren(): MementoFolderWithFullSubtree {
        // The result lives in the wrapper objects. This folder's own children field is left as it
        // was.
        val rootWithSubTree = MementoFolderWithFullSubtree(this, mutableListOf())
        val folderQueue = ArrayDeque<MementoFolderWithFullSubtree>()

        // Children are appended at the end and taken from the front, so the walk is breadth-first.
        // It makes one listing call per folder, and an exception from any call ends the whole
        // walk.
        folderQueue.addFirst(rootWithSubTree)
        while (folderQueue.isNotEmpty()) {
            val currentFolder = folderQueue.removeFirst()
            val folderChildren = currentFolder.mementoFolder.listFileItems()
            val fileChildren = folderChildren.filterIsInstance<MementoFile>().toMutableList()
            val folderChildrenFiltered = folderChildren.filterIsInstance<MementoFolder>()


            currentFolder.fileChildren = fileChildren
            // The wrappers in this list are the same objects placed in the queue. When a wrapper
            // is dequeued and filled in, its parent's list already sees that subtree.
            currentFolder.folderChildren = folderChildrenFiltered.map { subFolder ->
                MementoFolderWithFullSubtree(subFolder)
            }.toMutableList()
            folderQueue.addAll(currentFolder.folderChildren)
        }

        return rootWithSubTree
    }

    /**
     * The deque is used as a stack: items are added at the end and taken from the end. The output
     * is therefore depth-first, with each folder's files printed before any of its subfolders.
     */
    fun printFileTree(): String {
        val stringBuilder = StringBuilder()
        val finalList = mutableListOf<Any>()
        val rootItem = this
        val deque = ArrayDeque<Pair<Int, MementoFolder>>()
        deque.add(Pair(0, rootItem))
        while (deque.isNotEmpty()) {
            val currentItem = deque.removeLast()
            // The prefix is built from the depth, so the root line uses depth 0 and each subfolder
            // line uses its parent's depth plus 1.
            stringBuilder.append("${"│".times(currentItem.first) + "├-> ${currentItem.second.name} \n"}")
            // Files are printed with their folder's depth, not one deeper. A folder whose children
            // is null prints only its own line.
            currentItem.second.children?.filterIsInstance<MementoFile>()?.forEach { file ->
                stringBuilder.append("│".times(currentItem.first) + "├-──> ${file.name} \n")
            }
            // Reversed so that folders are taken from the end of the deque in sorted order
            val nextFolders = currentItem.second.children?.filterIsInstance<MementoFolder>()?.map { mementoFolder ->
                Pair(currentItem.first + 1, mementoFolder)
            }?.sortedBy { it.second.name }?.reversed()
                ?: listOf()

            // For example, children "b" and "a" are sorted to a, b and reversed to b, a. "a" is
            // then popped first, and its entire subtree prints before "b".
            deque.addAll(nextFolders)
        }
        return stringBuilder.toString()
    }
}
