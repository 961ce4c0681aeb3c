/*
 * Returns a job completion callback that ignores normal completion (null), only logs cancellation,
 * and passes any other throwable to handleUseCaseFailure.
 */
package com.evrinor.common.statemachine

import java.util.concurrent.CancellationException

import com.evrinor.common.model.UseCaseUnionException

internal fun SubMachine<*>.handleUseCaseExceptions(
    failureHandlerBlock: suspend (cause: UseCaseUnionException) -> Unit
): (Throwable?) -> Unit {
    return {
        if (it != null) {
            when (it) {
                is CancellationException -> {
                    logger.debug("Job cancelled")
                }
                else -> {
                    logger.debug("JOB COMPLETED WITH EXCEPTION: $it")
                    // The callback itself cannot suspend, so the suspending failure handler runs
                    // in its own coroutine in the sub-machine's scope.
                    launchInSubMachineScope {
                        handleUseCaseFailure(it, failureHandlerBlock)
                    }
                }
            }
        }
    }
}
