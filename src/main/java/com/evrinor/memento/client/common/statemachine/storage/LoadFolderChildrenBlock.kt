package com.evrinor.memento.client.common.statemachine.storage

class LoadFolderChildrenBlock(
    private val action: FileStorageAction
) : suspend () -> PresentableFileItemNode {
    override suspend fun invoke(): PresentableFileItemNode {
        val selectedFolder = (action as UserOpenedActionFolder).folder

        // The node comes back collapsed but marked as loaded, so its children need not be fetched
        // again.
        return selectedFolder.loadChildren().copy(expanded = false, childrenLoaded = true)
    }
}
