package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.SubMachine
import java.util.concurrent.CancellationException

/**
 * Completion callback for a use case job; a null cause means normal completion and does nothing.
 */
class JobCompletionHandler(
    private val subMachine: SubMachine,
    private val failureHandlerBlock: suspend (UseCaseUnionException) -> Unit
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        cause?.also { nonNullCause ->
            if (nonNullCause is CancellationException) {
                //A cancelled job is only logged
                subMachine.logger.debug("Job cancelled")
            } else {
                subMachine.logger.debug("JOB COMPLETED WITH EXCEPTION: $cause")
                // The handler is suspending, so it is run in a new coroutine on the sub machine
                // scope rather than in this callback.
                subMachine.launchInSubMachineScope {
                    with(CancelledJobFailureBlock(nonNullCause, failureHandlerBlock)) {
                        invoke()
                    }
                }
            }
        }
    }
}
