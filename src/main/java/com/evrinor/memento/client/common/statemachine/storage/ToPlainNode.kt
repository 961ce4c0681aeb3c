package com.evrinor.memento.client.common.statemachine.storage

/**
 * Returns a copy that is unselected and has no children; the receiver is left unchanged.
 */
fun PresentableFileItemNode.toPlainNode(): PresentableFileItemNode {
    val copy = this.copy(isSelected = false, children = null)
    return copy
}
