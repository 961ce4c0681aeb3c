package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.model.UseCaseUnionException

/**
 * Handler that swallows the exception, so the failure produces no further action.
 */
suspend fun ignoreUseCaseUnionException(exception: UseCaseUnionException) {
    // The exception is deliberately ignored
}
