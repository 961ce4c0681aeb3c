/*
 * Turns any caught throwable into one fixed coroutine-cancelled use-case error and hands that
 * error to the caller's failure handler.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.handleCancellation(throwable: Throwable, failureHandlerBlock: suspend (UseCaseUnionException) -> Unit) {
    // Printing is the only use made of throwable.
    throwable.printStackTrace()
    val useCaseException = CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled").toUseCaseUnionException()
    failureHandlerBlock(useCaseException)
}
