/*
 * When invoked, creates a folder with the request's name inside its destination folder; other
 * action types fail the cast.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFolder

internal fun folderCreator(fileAction: FileStorageAction): suspend () -> MementoFolder {
    return {
        (fileAction as UserRequestedFolderCreation).destinationFolder.createFolder(fileAction.name)
    }
}
