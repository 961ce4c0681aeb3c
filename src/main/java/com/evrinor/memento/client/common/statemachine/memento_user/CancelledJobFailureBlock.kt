/*
 * Reports a cancelled job by printing the cause's stack trace, then giving the failure handler a
 * coroutine-cancelled client exception wrapped as a use case union.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException
import kotlinx.coroutines.CoroutineScope

class CancelledJobFailureBlock(
    private val cause: Throwable,
    private val failureHandlerBlock: suspend (UseCaseUnionException) -> Unit
) {
    suspend fun CoroutineScope.invoke() {
        cause.printStackTrace()
        failureHandlerBlock(CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled").toUseCaseUnionException())
    }
}
