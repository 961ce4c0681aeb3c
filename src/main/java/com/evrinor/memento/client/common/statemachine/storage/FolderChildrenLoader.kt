package com.evrinor.memento.client.common.statemachine.storage

internal fun folderChildrenLoader(fileAction: FileStorageAction): suspend () -> PresentableFileItemNode {
    return {
        val folderWithChildren = (fileAction as UserOpenedFolder).folder.loadChildren()
        // The folder comes back open with its children loaded, and no longer loading.
        folderWithChildren.copy(
            isLoading = false
        )
    }
}
