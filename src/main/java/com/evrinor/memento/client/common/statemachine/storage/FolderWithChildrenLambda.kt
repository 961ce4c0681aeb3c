/*
 * Builds a suspend lambda that ignores its argument and always returns the captured folder node.
 */
package com.evrinor.memento.client.common.statemachine.storage

internal fun folderWithChildrenLambda(folderWithChildren: PresentableFileItemNode): suspend (PresentableFileItemNode) -> PresentableFileItemNode = {
    folderWithChildren
}
