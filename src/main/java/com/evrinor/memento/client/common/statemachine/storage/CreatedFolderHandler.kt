/*
 * Returns the success callback for a created folder. The callback reloads the children of the new
 * folder's parent in its storage's loaded controller, then sends the result to the super machine
 * as CreateFolderSuccess.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder

internal fun createdFolderHandler(
    substate: UserFileStorageState,
    subMachine: UserFileStorageSubMachine,
    operationId: UInt,
): suspend (MementoFolder) -> Unit {
    return { newFolder ->
        val destinationStorageId = newFolder.storageControllerId
        val currentController = substate.loadedFoldersMap[destinationStorageId] ?: throw RuntimeException("Accessing storage controller that was not loaded $destinationStorageId")
        val reloadedController =
            currentController.reloadNodeChildrenByMementoNode(newFolder.parent!! as MementoFileItem)
        val updatedFoldersMap = listOf(destinationStorageId to reloadedController)
        subMachine.superMachine.process(
            CreateFolderSuccess(
                updatedLoadedFoldersMaps = updatedFoldersMap,
                operationId = operationId,
            ),
        )
    }
}
