/*
 * Handles a cancelled use-case job by printing the given throwable, then passing
 * failureHandlerBlock a newly built exception.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException

class IdentitySubMachineUserOperationHandler2CoroutineCancelled(
    private val it: Throwable,
    private val failureHandlerBlock: suspend (UseCaseUnionException) -> Unit
) {
    suspend operator fun invoke() {
        // The throwable is only printed and not passed on: the block receives a new
        // CoroutineCancelledException converted to UseCaseUnionException.
        it.printStackTrace()
        failureHandlerBlock(CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled").toUseCaseUnionException())
    }
}
