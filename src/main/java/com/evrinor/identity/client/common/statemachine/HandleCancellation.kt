/*
 * Reports a cancelled job: prints the cause's trace, then passes a cancellation failure to the
 * given handler.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException

internal suspend fun handleCancellation(
    cause: Throwable,
    failureHandlerBlock: suspend (UseCaseUnionException) -> Unit
) {
    cause.printStackTrace()
    // Only a fixed message reaches the handler; the cause itself is not passed into the new
    // exception.
    val unionException =
        CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled").toUseCaseUnionException()
    failureHandlerBlock(unionException)
}
