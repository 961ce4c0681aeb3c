/*
 * Prints the cause's stack trace, then passes the handler a cancellation failure converted to a
 * use case union exception.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException

suspend fun handleJobCancelledOnError(cause: Throwable, failureHandlerBlock: suspend (UseCaseUnionException) -> Unit) {
    cause.printStackTrace()
    // The cause is dropped here, so every call delivers the same fixed message.
    failureHandlerBlock(
        CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled")
            .toUseCaseUnionException(),
    )
}
