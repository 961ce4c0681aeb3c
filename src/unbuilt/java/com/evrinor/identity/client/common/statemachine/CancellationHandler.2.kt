/*
 * Prints the throwable's stack trace, then passes the failure handler a coroutine-cancelled client
 * exception wrapped as a use case union.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.handleCancellation(
    throwable: Throwable,
    failureHandlerBlock: suspend (exception: UseCaseUnionException) -> Unit
) {
    throwable.printStackTrace()
    // The handler gets this fixed message, never the original throwable.
    failureHandlerBlock(
        CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled")
            .toUseCaseUnionException()
    )
}
