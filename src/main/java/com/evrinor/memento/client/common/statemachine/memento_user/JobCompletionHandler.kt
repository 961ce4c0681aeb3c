package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.SubMachine
import java.util.concurrent.CancellationException

// Completion handler for a job: cancellations are only logged, other failures are passed to the failure handler.
class JobCompletionHandler(private val subMachine: SubMachine<*>, private val failureHandlerBlock: suspend (UseCaseUnionException) -> (Unit)): (Throwable?) -> Unit {
    override fun invoke(failure: Throwable?) {
        // A null failure means the job completed normally, so nothing is done.
        failure?.let { nonNullCause ->
            // This also matches coroutine cancellation, since the kotlinx CancellationException is
            // an alias of this class.
            if (nonNullCause is CancellationException) {
                subMachine.logger.debug("Job cancelled")
            } else {
                subMachine.logger.debug("JOB COMPLETED WITH EXCEPTION: $nonNullCause")
                // invoke is not suspending, so the suspend failure handler has to run in a
                // coroutine launched in the sub machine's scope rather than in this callback.
                subMachine.launchInSubMachineScope {
                    with(CancelledJobFailureBlock(nonNullCause, failureHandlerBlock)) {
                        invoke()
                    }
                }
            }
        }
    }
}

internal fun SubMachine<*>.jobCompletionHandler(failureHandlerBlock: (suspend (UseCaseUnionException) -> Unit)): (Throwable?) -> Unit = {
    it?.let {
        when (it) {
            is CancellationException -> {
                logger.debug("Job cancelled")
            }
            else -> {
                logger.debug("JOB COMPLETED WITH EXCEPTION: $it")
                // The handler is a plain function, so the suspending failure path runs in a new
                // coroutine.
                launchInSubMachineScope {
                    launchFailureHandler(it, failureHandlerBlock)
                }
            }
        }
    }
}
