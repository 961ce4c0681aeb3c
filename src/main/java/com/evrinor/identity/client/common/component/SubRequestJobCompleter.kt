/*
 * Bridges one job's completion to a second job. Its (Throwable?) -> Unit shape matches a
 * completion handler such as the one Job.invokeOnCompletion takes.
 */
package com.evrinor.identity.client.common.component

import kotlinx.coroutines.CompletableJob

// Completes the sub-request job the same way the observed job completed.
internal class SubRequestJobCompleter(
    val subRequestJob: CompletableJob,
) : (Throwable?) -> Unit {
    /**
     * Cancellation arrives as a CancellationException cause, so it too is passed on as an
     * exceptional completion.
     */
    override fun invoke(cause: Throwable?) {
        // A null cause means the observed job finished normally, so the sub-request completes
        // without error.
        if (cause == null) {
            subRequestJob.complete()
        } else {
            // Passes the same cause on, so anything waiting on subRequestJob sees the original
            // failure.
            subRequestJob.completeExceptionally(cause)
        }
    }
}
