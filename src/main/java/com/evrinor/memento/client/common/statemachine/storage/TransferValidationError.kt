package com.evrinor.memento.client.common.statemachine.storage

/**
 * The exception is not logged and no event reaches superMachine, so the operation gets no result.
 */
internal suspend fun UserFileStorageSubMachine.transferValidationError(exception: Exception) {
    // Exceptions raised during validation are ignored
}
