package com.evrinor.memento.client.compose.screens.file_browser

import com.evrinor.memento.client.common.statemachine.storage.RequestFileTransferValidation
import com.evrinor.memento.client.common.statemachine.storage.TransferOperationType
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder

/**
 * Actions a user can apply to files or folders in the file browser.
 */
enum class FileAction {
    ADD_FOLDER, MULTI_SELECT, COPY, MOVE, RENAME, DOWNLOAD, DELETE;

    /**
     * The validation request for copying or moving sourceSet into target; only COPY and MOVE are
     * transfers, any other action throws.
     */
    fun withSelection(sourceSet: Set<MementoFileItem>, target: MementoFolder): RequestFileTransferValidation {
        val transferOperation = when (this) {
            COPY -> TransferOperationType.COPY
            MOVE -> TransferOperationType.MOVE
            else -> throw RuntimeException("Unsupported action $this")
        }
        return RequestFileTransferValidation(transferOperation, sourceSet, target)
    }
}
