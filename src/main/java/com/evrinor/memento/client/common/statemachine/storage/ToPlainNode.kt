package com.evrinor.memento.client.common.statemachine.storage

/**
 * Returns a copy without children; the receiver is left unchanged.
 */
fun PresentableFileItemNode.toPlainNode(): PresentableFileItemNode {
    val copy = this.copy(children = null)
    return copy
}
