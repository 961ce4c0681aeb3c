/*
 * Returns a copy of a tree node whose direct children are all closed; null children stay null.
 */
package com.evrinor.memento.client.common.statemachine.storage

internal suspend fun closeChildren(node: PresentableFileItemNode): PresentableFileItemNode {
    val closedChildren = node.children?.map { childToClose ->
        childToClose.copy(
            isOpen = false
        )
    }
    return node.copy(children = closedChildren)
}
