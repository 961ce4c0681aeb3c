package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.SubMachine
import java.util.concurrent.CancellationException

/**
 * Runs in case job is cancelled or exception is thrown from job.
 * In case of cancellation, it only logs it.
 * In case of exception it prints the stack trace and executes the failure handler callback with a
 * CoroutineCancelledException converted to UseCaseUnionException.
 * Success is never propagated, it is assumed that successful job will execute success callback.
 */
class JobCompletionHandler(val subMachine: SubMachine<*>, val failureHandlerBlock: suspend (UseCaseUnionException) -> Unit) : (Throwable?) -> Unit {
    /**
     * A null argument means the job completed normally; nothing is done then, as success is
     * reported by the job itself.
     */
    override fun invoke(exception: Throwable?) {
        if (exception != null) {

            // Cancellation is expected during teardown, so it is logged only and no failure
            // callback runs.
            if (exception is CancellationException) {
                subMachine.logger.debug("Job cancelled")
            } else {
                subMachine.logger.debug("JOB COMPLETED WITH EXCEPTION: $exception")

                // failureHandlerBlock is suspending and this handler is not, so the callback is
                // launched in the sub machine's scope.
                subMachine.launchInSubMachineScope {
                    exception.printStackTrace()
                    val e = CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled").toUseCaseUnionException()
                    failureHandlerBlock(e)
                }
            }
        }
    }
}

/**
 * A null cause means normal completion, and nothing happens then.
 */
internal fun jobCompletionHandler(machine: SubMachine<*>, failureHandlerBlock: suspend (exception : UseCaseUnionException) -> Unit): (cause: Throwable?) -> Unit = { exception ->
    if (exception != null) {
        if (exception is CancellationException) {
            machine.logger.debug("Job cancelled")
        } else {
            machine.logger.debug("JOB COMPLETED WITH EXCEPTION: $exception")
            // The failure handler suspends, so it is started in the sub machine scope.
            machine.launchInSubMachineScope {
                exception.printStackTrace()
                // Every non-cancellation failure is reported to the handler as a
                // CoroutineCancelledException.
                failureHandlerBlock((CommonClientException.CoroutineCancelledException("Job in launchUseCaseAndHandleExceptions cancelled")).toUseCaseUnionException())
            }

        }

    }
}
