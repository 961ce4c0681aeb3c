package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.SubMachine
import java.util.concurrent.CancellationException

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
