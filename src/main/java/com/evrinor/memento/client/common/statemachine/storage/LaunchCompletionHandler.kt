/*
 * Turns the outcome of a finished job into handler calls: null does nothing, a cancellation is
 * only logged, and any other throwable is reported as a wrapped client exception.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.SubMachine
import java.util.concurrent.CancellationException

class LaunchCompletionHandler(
    private val subMachine: SubMachine<*>,
    private val failureHandlerBlock: suspend (UseCaseUnionException) -> Unit) : ((Throwable?) -> Unit) {
    override fun invoke(it: Throwable?) {
        if (it != null) {
            if (it is CancellationException) {
                subMachine.logger.debug("Job cancelled")
            } else {
                subMachine.logger.debug("JOB COMPLETED WITH EXCEPTION: $it")
                // invoke is not suspend but failureHandlerBlock is, so the report runs in a
                // coroutine launched on the sub-machine.
                subMachine.launchInSubMachineScope {
                    it.printStackTrace()
                    val e = CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled")
                        .toUseCaseUnionException()
                    failureHandlerBlock(e)
                }
            }
        }
    }
}
