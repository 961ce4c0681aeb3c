/*
 * Defines the common shape of stored files and folders: each item has a location, an optional
 * chain of parent folders and suspend operations to rename, delete, move and copy. Identity rests
 * on location alone. The path helpers all walk the parent links upward until they reach a folder
 * whose parent is null. Text meant for logs passes names and paths through confidential before
 * returning them.
 */
package com.evrinor.memento.common.model.files

import com.evrinor.common.deployment.confidential
import com.evrinor.memento.common.components.StorageController
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
sealed class MementoFileItem {
    abstract val storageControllerId: String
    abstract val storageController: StorageController?
    abstract val name: String
    abstract val location: MementoFileLocation
    abstract val parent: MementoFolder?
    abstract val owner: MementoFileOwner?
    abstract val isShared: Boolean
    abstract val lastTouched: Instant?
    abstract val isHidden: Boolean

    /**
     * Two items are equal when their locations are equal, even if their names, parents or kinds
     * differ, and hashCode uses the same location so sets and maps stay consistent with equals.
     */
    final override fun equals(other: Any?): Boolean = if (other is MementoFileItem) this.location == other.location else false
    final override fun hashCode(): Int = location.hashCode()
    abstract suspend fun rename(newName: String): MementoFileItem
    abstract suspend fun delete(permanentDelete: Boolean)

    /**
     * Move file to the path defined by destination parent + newName, or under path defined by
     * destinationFolder + this.name if newName is not defined (moving to folder)
     */
    abstract suspend fun move(
        destination: MementoFolder,
        newName: String? = null,
        overwrite: Boolean = false,
        modificationsToApply: Set<ModifyDuringTransfer> = emptySet(),
        progress: suspend (bytesTransferred: ULong) -> Unit = {},
    ): MementoFileItem
    abstract suspend fun copy(
        destination: MementoFolder,
        newName: String? = null,
        overwrite: Boolean = false,
        modificationsToApply: Set<ModifyDuringTransfer> = emptySet(),
        progress: suspend (bytesTransferred: ULong) -> Unit,
    ): MementoFileItem

    /**
     * Used for logging purposes. The resulting description is passed through confidential.
     */
    fun describe(): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append(storageControllerId)
        when (this) {
            is MementoFile -> stringBuilder.append(" File: ")
            is MementoFolder -> stringBuilder.append(" Folder: ")
        }
        // The path appended here covers the parent folders only, so the item's own name does not
        // appear in the description.
        stringBuilder.append(getPathString())
        return confidential(stringBuilder.toString())
    }

    /**
     * Prepends each ancestor with a leading slash: with parents r then docs this yields "/r/docs",
     * and an item with no parent yields an empty string.
     */
    private fun getPathString(): String {
        val pathStringBuilder = StringBuilder()
        var parent: MementoFolder? = parent
        while (parent != null) {
            pathStringBuilder.insert(0, '/' +parent.name)
            parent = parent.parent
        }
        return pathStringBuilder.toString()
    }

    /**
     * This function requires root partition to be prepended manually.
     */
    @Deprecated("fix this")
    fun fullPath(): String {
        // A Dropbox location carries its own path, which is returned as is, and the parent chain
        // is not consulted.
        if (location is DropboxFileLocation) {
            return (location as DropboxFileLocation).path
        } else {
            // For other locations, parent names are joined with a trailing slash and no leading
            // one, so parents r then docs give "r/docs/".
            val pathStringBuilder = StringBuilder()
            var parent: MementoFolder? = parent
            while (parent != null) {
                pathStringBuilder.insert(0, parent.name + '/')
                parent = parent.parent
            }
            return pathStringBuilder.toString()
        }

    }

    /**
     * Ancestors are gathered nearest first and then reversed, so the list runs from the top folder
     * down to the direct parent, without the item itself.
     */
    fun mementoPathFromParentFolder(): List<MementoFolder> {
        val path = mutableListOf<MementoFolder>()
        var parent: MementoFolder? = parent
        while (parent != null) {
            path.add(parent)
            parent = parent.parent
        }
        path.reverse()
        return path
    }

    /**
     * The when needs no else branch because it covers every subclass of the sealed class, and both
     * name and location are passed through confidential.
     */
    override fun toString(): String {
        val type = when (this) {
            is MementoFile -> {
                "MementoFile"
            }
            is MementoFolder -> "MementoFolder"
        }
        return "$type name: ${confidential(name)} location: ${confidential(location.toString())}"
    }

}
