/*
 * Handles a cancelled job: it prints the stored throwable's stack trace, then hands the supplied
 * failure callback a coroutine-cancelled client exception converted to the union type.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException
import kotlinx.coroutines.CoroutineScope

class CancelledJobHandler(
    private val throwable: Throwable,
    private val failureHandlerBlock: suspend (exception: UseCaseUnionException) -> Unit
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        throwable.printStackTrace()
        failureHandlerBlock(CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled").toUseCaseUnionException())
    }

}
