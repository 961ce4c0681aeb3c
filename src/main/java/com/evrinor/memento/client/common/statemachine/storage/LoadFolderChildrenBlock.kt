package com.evrinor.memento.client.common.statemachine.storage

class LoadFolderChildrenBlock(
    private val action: FileStorageAction
) : suspend () -> PresentableFileItemNode {
    override suspend fun invoke(): PresentableFileItemNode {
        val selectedFolder = (action as UserOpenedActionFolder).folder

        // The node comes back open with its children loaded, and no longer loading.
        return selectedFolder.loadChildren().copy(isLoading = false)
    }
}
