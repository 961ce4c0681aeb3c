/*
 * Holds a folder together with its loaded files and subfolder subtrees, and rebuilds that tree as
 * nested MementoFolder objects whose children lists are filled in. toMementoFolder does the
 * recursive rebuild. visitAllChildren and getFolderChildren both walk that rebuilt copy rather
 * than the subtree fields. printFileTree renders the subtree fields directly as an indented text
 * outline, passing each name through confidential().
 */
package com.evrinor.memento.common.model.files

import com.evrinor.common.deployment.confidential
import com.evrinor.utils.logging.times

import kotlinx.serialization.Serializable

@Serializable
data class MementoFolderWithFullSubtree(val mementoFolder: MementoFolder,
                                        var fileChildren:MutableList<MementoFile> = mutableListOf(),
                                        var folderChildren: MutableList<MementoFolderWithFullSubtree> = mutableListOf()){
    fun fileItemChildren(): MutableList<MementoFileItem> {
        // Files come first, then subfolders, and each subfolder contributes only its own
        // MementoFolder, not its deeper contents.
        return (fileChildren + folderChildren.map { it.mementoFolder }).toMutableList()
    }

    fun toMementoFolder(): MementoFolder  {
        // The cast widens the file list so that adding the recursively rebuilt folders yields one
        // List<MementoFileItem>, with files ordered before folders.
        return mementoFolder.copy(children = (fileChildren as List<MementoFileItem>) + folderChildren.map { it.toMementoFolder() })
    }

    fun getMementoFolders(): List<MementoFolder> {
        return folderChildren.map { it.toMementoFolder() }
    }

    /**
     * The visitor receives the root folder first, then every item level by level, in each folder's
     * children order.
     */
    suspend fun visitAllChildren(visitor: (MementoFileItem) -> Unit) {
        val root = toMementoFolder()
        val deque = ArrayDeque<MementoFileItem>()
        deque.addFirst(root)
        // Breadth-first walk over the fully loaded folder tree
        while (deque.isNotEmpty()) {
            val current = deque.removeFirst()
            visitor(current)
            val children = when (current) {
                is MementoFile -> emptyList()
                is MementoFolder -> current.children
                    ?: throw RuntimeException("Visit all children should only be run on memento folders that have had all children loaded!")
            }
            deque.addAll(children)
        }
    }

    /**
     * Matching uses == against folders of the rebuilt copy, so the search starts below the root;
     * with no match the result is an empty list.
     */
    fun getFolderChildren(folder: MementoFolder): List<MementoFileItem> {
        val root = toMementoFolder()
        val deque = ArrayDeque<MementoFolder>()
        deque.addFirst(root)
        while (deque.isNotEmpty()) {
            val current = deque.removeFirst()
            val children = current.children
                ?: throw RuntimeException("Visit all children should only be run on memento folders that have had all children loaded!")
            val folders = children.filterIsInstance<MementoFolder>()
            folders.forEach {
                if  (it == folder) {
                    return it.children!!
                }
                if (it == folder) {
                    deque.add(it)
                }
            }
            deque.addAll(folders)
        }
        return emptyList()
    }

    fun printFileTree(): String {
        val stringBuilder = StringBuilder()
        var finalList = mutableListOf<MementoFolderWithFullSubtree>()
        val root = this
        // The deque acts as a stack through removeLast, so each folder is printed together with
        // its files before any deeper folder.
        with(ArrayDeque<Pair<Int, MementoFolderWithFullSubtree> >()) {
            // Start with the root node
            add(Pair(0, root))
            while (!isEmpty()) {
                // Process the current node
                val current = this.removeLast()
                stringBuilder.append("│ ".times(current.first) + "├─> " + current.second.mementoFolder.name.confidential() + " \n")
                current.second.fileChildren.forEach {
                    stringBuilder.append("│ ".times(current.first) + "├───> " + it.name.confidential() + " \n")
                }
                // Sorting by name and then reversing makes removeLast pop the smallest name first;
                // for example, children "b" and "a" are pushed as b, a and "a" prints first.
                val list = current.second.folderChildren.map { Pair(current.first + 1, it) }.sortedBy { it.second.mementoFolder.name}.reversed()
                // Increase level and add the children to the deque
                addAll(list)
            }
        }
        return stringBuilder.toString()
    }
}
