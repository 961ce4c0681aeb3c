/*
 * Logs the throwable's stack trace, then hands the suspending failure block a cancellation error.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException

suspend fun CancellationHandler(
    throwable: Throwable,
    failureHandlerBlock: suspend (UseCaseUnionException) -> Unit
) {
    throwable.printStackTrace()
    // Whatever throwable arrives, the block always gets the same fixed cancellation message.
    failureHandlerBlock(
        CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled")
            .toUseCaseUnionException()
    )
}
