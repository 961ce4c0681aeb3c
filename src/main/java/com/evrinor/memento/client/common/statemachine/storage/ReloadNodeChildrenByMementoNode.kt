/*
 * Reloads a node's children through loadChildren and merges them with the children it held before,
 * matching by file item location.
 */
package com.evrinor.memento.client.common.statemachine.storage

// Reloaded children keep the open state and loaded children of the matching previous child
suspend fun reloadNodeChildrenByMementoNode(node: PresentableFileItemNode): PresentableFileItemNode {
    // Null children count as none, so every reloaded child is kept as loaded.
    val currentChildren = node.children ?: emptyList()
    val nodeWithNewChildren = node.loadChildren()
    val newChildren = nodeWithNewChildren.children ?: emptyList()
    val mergedChildren = newChildren.map { newChild ->
        val oldPair = currentChildren.singleOrNull { currentChild -> currentChild.mementoFileItem.location == newChild.mementoFileItem.location }
        if (oldPair != null) {
            newChild.copy(isOpen = oldPair.isOpen, children = oldPair.children)
        } else {
            newChild
        }
    }
    return nodeWithNewChildren.copy(children = mergedChildren)
}
