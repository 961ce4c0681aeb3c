/*
 * Builds a completion callback for a sub machine's job: null does nothing, a CancellationException
 * is only logged, and any other throwable is logged and passed with the failure handler to
 * handleCancellation.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.SubMachine
import java.util.concurrent.CancellationException

internal fun jobCompletionHandler(machine: SubMachine<*>, failureHandlerBlock: suspend (UseCaseUnionException) -> Unit) =
    { throwable: Throwable? ->
        if (throwable != null) {
            if (throwable is CancellationException) {
                machine.logger.debug("Job cancelled")
            } else {
                machine.logger.debug("JOB COMPLETED WITH EXCEPTION: $throwable")
                // Runs as a coroutine because the callback itself does not suspend.
                machine.launchInSubMachineScope {
                    handleCancellation(throwable, failureHandlerBlock)
                }
            }
        }
    }
