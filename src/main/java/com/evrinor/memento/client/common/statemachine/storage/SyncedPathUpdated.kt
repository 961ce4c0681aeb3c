/*
 * Adds actionNode as a child of node unless a child with an equal file item exists; then node
 * returns unchanged.
 */
package com.evrinor.memento.client.common.statemachine.storage

fun syncedPathUpdated(
    actionNode: PresentableFileItemNode,
    node: PresentableFileItemNode,
): PresentableFileItemNode {
    // Two equal matches make singleOrNull null, so actionNode is appended again.
    val currentActionNode = node.children?.singleOrNull { child -> child.mementoFileItem == actionNode.mementoFileItem }

    val containsCurrentActionNode = currentActionNode != null

    if (containsCurrentActionNode) {
        return node
    } else {
        // Null children become a one-element list.
        return node.copy(children = node.children?.plus(actionNode) ?: listOf(actionNode))
    }
}
