/*
 * Prints the cause's stack trace, then passes the caller's handler a cancellation failure
 * converted to a use case union exception.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException

suspend fun handleJobCancelled(cause: Throwable, failureHandlerBlock: suspend (UseCaseUnionException) -> Unit) {
    cause.printStackTrace()
    // The cause itself is not forwarded; the handler always gets this fixed message.
    failureHandlerBlock(
        CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled")
            .toUseCaseUnionException(),
    )
}
