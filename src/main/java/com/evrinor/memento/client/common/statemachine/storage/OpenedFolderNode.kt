/*
 * Casts the action to UserOpenedFolder and returns its folder copied as open.
 */
package com.evrinor.memento.client.common.statemachine.storage

internal fun openedFolderNode(action: FileStorageAction): PresentableFileItemNode {

    val openedFolder = (action as UserOpenedFolder).folder.copy(isOpen = true)
    return openedFolder
}
