/*
 * Turns a failed job into a use-case failure: it prints the throwable's stack trace and then calls
 * the handler.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.SubMachine

internal suspend fun SubMachine<*>.launchFailureHandler(
    throwable: Throwable,
    failureHandlerBlock: (suspend (UseCaseUnionException) -> Unit)
) {
    throwable.printStackTrace()
    // The handler always receives this cancellation exception, never the original throwable.
    val e = CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled")
    failureHandlerBlock(e.toUseCaseUnionException())
}
