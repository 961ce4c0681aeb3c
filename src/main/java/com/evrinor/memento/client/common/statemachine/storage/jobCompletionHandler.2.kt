package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.SubMachine
import java.util.concurrent.CancellationException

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
