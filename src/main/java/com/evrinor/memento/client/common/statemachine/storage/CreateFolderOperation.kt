/*
 * Builds the failure callback of a folder creation. The returned lambda turns the exception into
 * an action for the super machine. File-name problems and non-unique names become
 * RenameOrCreateFolderFailure with their problem lists, and anything else becomes
 * CreateFolderFailure with the exception message.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.components.file_validation.FileNameProblemException
import com.evrinor.memento.common.components.file_validation.NameNotUniqueException

/**
 * Failure handler of a folder creation: a name the storage rejects is reported with its problems,
 * any other failure as CreateFolderFailure. The action must be a UserRequestedFolderCreation.
 */
internal fun createFolderOperation(
    subMachine: UserFileStorageSubMachine,
    operationId: UInt,
    fileAction: FileStorageAction,
): suspend (Exception) -> Unit {
    // The cast runs only when the lambda is invoked. A wrong action type therefore throws
    // ClassCastException when a failure arrives, not when the handler is built.
    return { exception ->
        val folderName = (fileAction as UserRequestedFolderCreation).name
        when (exception) {
            is FileNameProblemException -> subMachine.superMachine.process(
                RenameOrCreateFolderFailure(operationId, folderName, exception.exceptions)
            )
            is NameNotUniqueException -> subMachine.superMachine.process(
                RenameOrCreateFolderFailure(operationId, folderName, exception.exceptions)
            )
            else -> subMachine.superMachine.process(
                CreateFolderFailure(folderName, operationId, exception.message)
            )
        }
    }
}
