/*
 * Turns a cancelled coroutine job into a failure callback by printing the cause's stack trace and
 * then notifying the handler.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.handleCancellation2(cause: Throwable, failureHandlerBlock: suspend (UseCaseUnionException) -> Unit) {
    cause.printStackTrace()
    // The handler gets a new exception with a fixed message, not the cause itself, converted to
    // UseCaseUnionException.
    failureHandlerBlock(CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled").toUseCaseUnionException())

}
