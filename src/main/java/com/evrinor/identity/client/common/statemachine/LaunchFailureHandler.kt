package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.SubMachine
import java.util.concurrent.CancellationException

/**
 * Completion handler for a launched use case job: cancellations are only logged,
 * any other failure is passed to the failure handler inside the sub machine scope.
 */
class LaunchFailureHandler(
        private val subMachine: SubMachine<*>,
        private val failureHandlerBlock: suspend (Throwable) -> Unit) : (Throwable?)->Unit {
    /**
     * A null argument means the job finished normally, so nothing is done.
     */
    override fun invoke(it: Throwable?) {
        if (it != null) {
            // Cancellation is a normal outcome of stopping a job, so it is logged but never
            // reported as a failure.
            if (it is CancellationException) {
                subMachine.logger.debug("Job cancelled")
            } else {
                subMachine.logger.debug("JOB COMPLETED WITH EXCEPTION: " + it)
                // The failure handler is suspending, so it runs in a new coroutine on the sub
                // machine scope rather than in this completion callback.
                subMachine.launchInSubMachineScope { failureHandlerBlock(it) }
            }
        }
    }
}
