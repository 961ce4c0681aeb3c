package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.SubMachine
import java.util.concurrent.CancellationException

// Completion handler for a job: cancellations are only logged, other failures are passed to the failure handler.
class JobCompletionHandler(private val subMachine: SubMachine, private val failureHandlerBlock: suspend (UseCaseUnionException) -> (Unit)): (Throwable?) -> Unit {
    override fun invoke(failure: Throwable?) {
        // A null failure means the job completed normally, so nothing is done.
        failure?.let {
            // This also matches coroutine cancellation, since the kotlinx CancellationException is
            // an alias of this class.
            if (it is CancellationException) {
                subMachine.logger.debug("Job cancelled")
            } else {
                subMachine.logger.debug("JOB COMPLETED WITH EXCEPTION: $it")
                // invoke is not suspending, so the suspend failure handler has to run in a
                // coroutine launched in the sub machine's scope.
                subMachine.launchInSubMachineScope {
                    it.printStackTrace()
                    failureHandlerBlock(CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled").toUseCaseUnionException())
                }
            }

        }
    }
}
