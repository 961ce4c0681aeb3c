/*
 * Returns a replacement function that ignores its input and yields the given node.
 */
package com.evrinor.memento.client.common.statemachine.storage

internal fun folderWithChildrenProvider(folderWithChildren: PresentableFileItemNode): suspend (PresentableFileItemNode) -> PresentableFileItemNode {
    return { folderWithChildren }
}
