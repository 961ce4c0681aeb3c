package com.evrinor.memento.client.common.statemachine.storage

/**
 * Gives the same result as toPlainNode, an unselected copy without children.
 */
fun PresentableFileItemNode.toPlainNodeCopy(): PresentableFileItemNode {
    return copy(isSelected = false, children = null)
}
