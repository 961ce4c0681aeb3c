/*
 * Builds a block that reports a failed search to the super machine as SearchFailure, using
 * placeholder text when the exception has no message.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.components.StorageController
import kotlinx.coroutines.CoroutineScope

/**
 * The action must be a UserRequestedSearch, or the cast throws.
 */
internal fun UserFileStorageSubMachine.searchFailureHandler(
    action: FileStorageAction,
    storageController: StorageController,
    exception: Exception
): suspend CoroutineScope.() -> Unit = {
    superMachine.process(SearchFailure(
        (action as UserRequestedSearch).searchTerm,
        storageController.storageId,
        exception.message ?: "Unknown exception"

    ))
}
