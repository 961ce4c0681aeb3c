/*
 * Returns an opened copy of the folder carried by the action.
 */
package com.evrinor.memento.client.common.statemachine.storage

internal fun openedActionFolderNode(action: FileStorageAction): PresentableFileItemNode {
    return (action as UserOpenedActionFolder).folder.copy(isOpen = true)
}
