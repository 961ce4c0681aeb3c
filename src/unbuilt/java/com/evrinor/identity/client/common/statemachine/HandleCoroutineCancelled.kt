/*
 * Reports a cancelled job by handing a cancellation failure to the caller's handler.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException

private suspend fun handleCoroutineCancelled(cause: Throwable, failureHandlerBlock: suspend (UseCaseUnionException) -> Unit) {
    cause.printStackTrace()
    // Built after printing, so the stack trace is logged before the handler runs.
    val exception = CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled").toUseCaseUnionException()
    failureHandlerBlock.invoke(exception)
}
