package com.evrinor.identity.client.common.component

import kotlinx.coroutines.CompletableJob

// Suspends until the sub-request job has finished.
internal suspend fun awaitSubRequest(
    subRequestJob: CompletableJob,
) {

    // Suspends the caller until the job completes, normally or exceptionally; join itself does not
    // rethrow the job's failure.
    subRequestJob.join()
}
