/*
 * Turns a finished job's throwable into sub-machine logging and, for real failures, a call to the
 * suspend failure block.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.SubMachine
import java.util.concurrent.CancellationException

class OnboardingJobCompletionHandler(
    private val subMachine: SubMachine<*>,
    private val failureHandlerBlock: suspend (UseCaseUnionException) -> Unit
    ) : (Throwable?) -> Unit {

    override fun invoke(throwable: Throwable?) {
        // A null throwable means the job ended normally, so nothing happens.
        if(throwable != null) {
            when(throwable) {
                is CancellationException -> {
                    subMachine.logger.debug("Job cancelled")
                }
                else -> {
                    subMachine.logger.debug("JOB COMPLETED WITH EXCEPTION: $throwable")
                    // The failure block suspends and invoke cannot, so the call runs in a new
                    // coroutine in the sub-machine's scope.
                    subMachine.launchInSubMachineScope {
                        throwable.printStackTrace()
                        // The block always gets this fixed cancelled error; the real throwable
                        // appears only in the debug log and stack trace.
                        val e: UseCaseUnionException = CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled").toUseCaseUnionException()
                        failureHandlerBlock(e)
                    }
                }
            }
        }

    }

}
