/*
 * Prints the failure's stack trace, then calls the handler with a CoroutineCancelledException
 * converted to UseCaseUnionException; the cause is used only for the stack trace.
 */
package com.evrinor.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException

internal suspend fun handleUseCaseFailure(
    cause: Throwable,
    failureHandlerBlock: suspend (cause: UseCaseUnionException) -> Unit
) {
    cause.printStackTrace()
    val e: UseCaseUnionException = CommonClientException.CoroutineCancelledException(
        "Job in launchUseCaseAndHandleExceptions cancelled"
    ).toUseCaseUnionException()
    failureHandlerBlock(e)
}
