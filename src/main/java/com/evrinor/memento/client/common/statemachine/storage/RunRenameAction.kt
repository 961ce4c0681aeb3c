/*
 * Builds a suspend block that renames a file item through handleTokenExceptions. It passes in a
 * failure handler, a success handler and the rename call itself. On failure,
 * FileNameProblemException and NameNotUniqueException become RenameOrCreateFolderFailure events
 * carrying their problem lists, while non-rule exceptions become RenameFailure. On success, the
 * renamed item's parent folder is reloaded in its loaded storage controller tree, and the result
 * is sent as RenameSuccess. Every event goes to superMachine.process.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.components.file_validation.FileNameProblemException
import com.evrinor.memento.common.components.file_validation.NameNotUniqueException
import com.evrinor.memento.common.components.file_validation.RuleException
import com.evrinor.memento.common.model.files.MementoFileItem
import kotlinx.coroutines.CoroutineScope

internal fun runRenameAction(
    fileStorageAction: FileStorageAction,
    operationId: UInt,
    newName: String,
    substate: UserFileStorageState
): suspend UserFileStorageSubMachine.(CoroutineScope) -> Unit = {
    handleTokenExceptions(
        fileStorageAction,
        operationId,
        { exception: Exception ->
            if (exception is RuleException) {
                // A rule exception is reported with its problems; any other exception as a plain
                // rename failure.
                if (exception is FileNameProblemException) {
                    superMachine.process(
                        RenameOrCreateFolderFailure(
                            operationId,
                            newName,
                            exception.exceptions
                        )
                    )
                } else if (exception is NameNotUniqueException) {
                    // Here the name comes from the action, which must be a UserRequestedRename or
                    // the cast throws.
                    superMachine.process(
                        RenameOrCreateFolderFailure(
                            operationId,
                            (fileStorageAction as UserRequestedRename).newName,
                            exception.exceptions
                        )
                    )
                }
            } else {
                superMachine.process(RenameFailure(operationId, newName))
            }

        },
        { renamedItem: MementoFileItem? ->
            if (renamedItem != null) {
                // A null result sends no event at all.
                val storageId = renamedItem.storageControllerId
                // The item's storage controller must already be in loadedFoldersMap, or the
                // success path throws.
                val currentTopNode = substate.loadedFoldersMap[storageId] ?: throw RuntimeException("Accessing storage controller that was not loaded $storageId")

                // Reload the parent folder so the renamed item shows up with its new name
                val newStorageControllerAfterUpdate = currentTopNode.reloadNodeChildrenByMementoNode(renamedItem.parent!!)

                // The event carries a one-element list pairing the storage id with the reloaded
                // controller.
                superMachine.process(
                    RenameSuccess(
                        listOf(
                            Pair(
                                storageId,
                                newStorageControllerAfterUpdate
                            )
                        ),
                        operationId
                    )
                )
            }
        },
        {
            (fileStorageAction as UserRequestedRename).fileItem.rename(newName)
        }
    )

}
