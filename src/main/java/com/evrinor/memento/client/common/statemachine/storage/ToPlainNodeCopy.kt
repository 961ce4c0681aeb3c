package com.evrinor.memento.client.common.statemachine.storage

/**
 * Gives the same result as toPlainNode, a copy without children.
 */
fun PresentableFileItemNode.toPlainNodeCopy(): PresentableFileItemNode {
    return copy(children = null)
}
