/*
 * A mutable tree that rebuilds folder structure from Drive results. Nodes are attached under a
 * parent found by its Drive id through a depth-first search from the node called, and depth is
 * measured by following parent links upward.
 */
package com.evrinor.memento.common.components

import com.evrinor.memento.common.model.files.MementoFileItem

/**
 * Node of the folder tree built while search results are tied to their parents; googleId is the
 * Drive file id of the node's item.
 */
internal class MutableGoogleTreeStructureNode(
    val parent: MutableGoogleTreeStructureNode?,
    val name: String,
    val googleId: String,
    val isFolder: Boolean,
    val mementoFileItem: MementoFileItem,
) {
    val children: MutableList<MutableGoogleTreeStructureNode> = mutableListOf()

    /**
     * This node or the first node below it with the given Drive id, or null.
     */
    fun findNodeByGoogleIdByWalkingDown(googleId: String): MutableGoogleTreeStructureNode? {
        // Pre-order depth-first search: the first match wins, so a repeated id resolves to the
        // earliest branch.
        if (this.googleId == googleId) {
            return this
        }
        children.forEach { child ->
            child.findNodeByGoogleIdByWalkingDown(googleId)?.let { return it }
        }
        return null
    }

    /**
     * Adds child under the node with the given Drive id; nothing happens when there is no such node.
     */
    fun attachChildToNodeByGoogleId(parentGoogleId: String, child: MutableGoogleTreeStructureNode) {
        // Searches only from this node downward; the child's own parent field is not changed here.
        findNodeByGoogleIdByWalkingDown(parentGoogleId)?.children?.add(child)
    }

    /**
     * Number of steps from this node up to the root.
     */
    fun countToRoot(): Int {
        // The root gives 0, a child of the root 1, and its grandchild 2.
        var count = 0
        var current = parent
        while (current != null) {
            count++
            current = current.parent
        }
        return count
    }
}
