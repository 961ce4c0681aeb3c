/*
 * Prints the throwable's stack trace, then passes a CoroutineCancelledException, converted to a
 * UseCaseUnionException, to the failure handler; the throwable itself is not passed on.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException

internal suspend fun cancelledFailure(
    throwable: Throwable,
    failureHandlerBlock: suspend (UseCaseUnionException) -> Unit
) {
    throwable.printStackTrace()
    val exception =
        CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled")
    failureHandlerBlock(exception.toUseCaseUnionException())
}
