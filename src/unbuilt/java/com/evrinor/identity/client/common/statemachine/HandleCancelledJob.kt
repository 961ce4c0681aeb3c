/*
 * Converts any throwable from a cancelled job into a failure callback: the stack trace is printed
 * first.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException

suspend fun handleCancelledJob(throwable: Throwable, failureHandlerBlock: suspend (UseCaseUnionException) -> Unit) {
    throwable.printStackTrace()
    // The message text is fixed, so the handler cannot tell which job was cancelled.
    failureHandlerBlock(CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled").toUseCaseUnionException())
}
