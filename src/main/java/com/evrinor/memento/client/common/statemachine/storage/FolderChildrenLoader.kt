package com.evrinor.memento.client.common.statemachine.storage

internal fun folderChildrenLoader(fileAction: FileStorageAction): suspend () -> PresentableFileItemNode {
    return {
        val folderWithChildren = (fileAction as UserOpenedFolder).folder.loadChildren()
        // Children are marked loaded but the folder stays closed, so loading alone does not expand
        // it.
        folderWithChildren.copy(
            opened = false,
            childrenLoaded = true
        )
    }
}
